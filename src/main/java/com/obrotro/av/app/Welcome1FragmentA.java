/*
 * Welcome page showing welcome1_a; its continue click reports the name Welcome1FragmentA.
 */
package com.obrotro.av.app;

public class Welcome1FragmentA extends WelcomeFragment {

    @Override
    int getTextId() {
        return R.string.welcome1_a;
    }
}
