/*
 * Shows a three-page welcome pager the first time the app starts and otherwise forwards to
 * SplashActivity. onCreate keeps a capped launch counter and, on the first launch, stores a
 * randomly picked VERSION value before it attaches the pager. Continue taps arrive through click()
 * with the tapping fragment's simple class name. The first two pages advance the pager, and the
 * third opens Welcome4ActivityB and finishes this activity. The inner adapter creates the page
 * fragments by position.
 */
package com.obrotro.av.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.obrotro.av.app.activities.BaseFragmentActivity;

import java.util.Random;

public class WelcomeContainerActivityB extends BaseFragmentActivity implements ContinueButtonCallback {

    private ViewPager mPager;
    private Fragment mFourthFrag;

    private final Random random = new Random();

    /**
     * Returns 1 or 2 with equal chance, which decides between storing "M" and "M2".
     */
    private int next() {
        return random.nextBoolean() ? 1 : 2;
    }

    private static final String FIRST_LAUNCH = "FIRST_LAUNCH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_container);

        mPager = (ViewPager) findViewById(R.id.viewPager);

        // The stored count goes up only while it is 1 or less, so it stops at 2: for example 0
        // becomes 1, 1 becomes 2, and 2 stays 2.
        int firstTimePathIsShownAlready = PLApplication.getIntFromPrefs("FIRST_TIME_PATH");
        if (firstTimePathIsShownAlready <= 1) {
            firstTimePathIsShownAlready++;
            PLApplication.putIntToPrefs("FIRST_TIME_PATH",firstTimePathIsShownAlready);
        }

        boolean firstLaunch = PLApplication.getBoolFromPrefs(FIRST_LAUNCH);
        // The flag is written as true before the pager is attached, so only the first launch, or a
        // recreation with saved state, shows the pages.
        if (!firstLaunch) {
            PLApplication.putBoolToPrefs(FIRST_LAUNCH, true);
            if (next() == 1) {
                PLApplication.putStringToPrefs("VERSION", "M");
            } else {
                PLApplication.putStringToPrefs("VERSION", "M2");
            }
            FragmentManager fm = getSupportFragmentManager();
            ViewPagerAdapterAlt adapter = new ViewPagerAdapterAlt(this, fm);
            mPager.setAdapter(adapter);
        } else if (savedInstanceState != null) {
            // Recreated (a rotation) while the pager shows: it stays on its page.
            mPager.setAdapter(new ViewPagerAdapterAlt(this, getSupportFragmentManager()));
        } else {
            Intent intent = new Intent(WelcomeContainerActivityB.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void onConnectSuccess() {
        Log.e("Tapjoy", "Tapjoy connect call success.");
    }

    public void onConnectFail() {
        Log.e("Tapjoy", "Tapjoy connect call failed.");
    }

    @Override
    public void click(String clickedFragmentName) {
        // Names are matched ignoring case against each fragment's simple class name; a name that
        // matches none leaves the pager where it is.
        if (clickedFragmentName.equalsIgnoreCase(Welcome1FragmentB.class.getSimpleName())) {
            mPager.setCurrentItem(1);
        } else if (clickedFragmentName.equalsIgnoreCase(Welcome2FragmentB.class.getSimpleName())) {
            mPager.setCurrentItem(2);
        } else if (clickedFragmentName.equalsIgnoreCase(Welcome3FragmentB.class.getSimpleName())) {
            Intent intent = new Intent(WelcomeContainerActivityB.this, Welcome4ActivityB.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen page fragments and keep only their saved
     * state, calling getItem again to rebuild them.
     */
    public class ViewPagerAdapterAlt extends FragmentStatePagerAdapter {

        private Context _context;

        public ViewPagerAdapterAlt(Context context, FragmentManager fm) {
            super(fm);
            this._context = context;

        }

        @Override
        public Fragment getItem(int position) {

            // Positions other than 0, 1 and 2 return this blank Fragment, but getCount limits the
            // pager to those three.
            Fragment f = new Fragment();
            switch (position) {
                case 0:

                    f = new Welcome1FragmentB();
                    break;

                case 1:

                    f = new Welcome2FragmentB();
                    break;

                case 2:

                    f = new Welcome3FragmentB();
                    break;

            }
            return f;
        }

        @Override
        public int getCount() {
            return 3;
        }

    }
}
