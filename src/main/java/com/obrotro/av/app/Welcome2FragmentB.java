/*
 * Welcome page showing welcome2_b; its continue click reports the name Welcome2FragmentB.
 */
package com.obrotro.av.app;

public class Welcome2FragmentB extends WelcomeFragment {

    @Override
    int getTextId() {
        return R.string.welcome2_b;
    }
}
