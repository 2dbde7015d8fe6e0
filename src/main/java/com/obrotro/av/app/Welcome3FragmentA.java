/*
 * Welcome page showing welcome3_a; its continue click reports the name Welcome3FragmentA.
 */
package com.obrotro.av.app;

public class Welcome3FragmentA extends WelcomeFragment {

    @Override
    int getTextId() {
        return R.string.welcome3_a;
    }
}
