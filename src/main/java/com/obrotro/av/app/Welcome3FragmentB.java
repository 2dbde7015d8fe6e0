/*
 * Welcome page showing welcome3_b; its continue click reports the name Welcome3FragmentB.
 */
package com.obrotro.av.app;

public class Welcome3FragmentB extends WelcomeFragment {

    @Override
    int getTextId() {
        return R.string.welcome3_b;
    }
}
