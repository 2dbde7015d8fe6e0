/*
 * Welcome page showing welcome1_b; its continue click reports the name Welcome1FragmentB.
 */
package com.obrotro.av.app;

public class Welcome1FragmentB extends WelcomeFragment {

    @Override
    int getTextId() {
        return R.string.welcome1_b;
    }
}
