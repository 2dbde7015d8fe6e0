/*
 * Welcome page showing welcome2_a; its continue click reports the name Welcome2FragmentA.
 */
package com.obrotro.av.app;

public class Welcome2FragmentA extends WelcomeFragment {

    @Override
    int getTextId() {
        return R.string.welcome2_a;
    }
}
