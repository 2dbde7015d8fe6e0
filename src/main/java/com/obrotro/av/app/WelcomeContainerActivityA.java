/*
 * Runs a three-page welcome pager on the first launch and sends later launches straight to
 * SplashActivity. onCreate reads two stored preferences to choose the path, and on the first
 * launch it also stores a VERSION value picked at random. Each page's fragment reports its
 * Continue tap through click(), which turns the page or, from the last page, opens SplashActivity
 * and closes this activity. The inner adapter builds the three pages by position.
 */
package com.obrotro.av.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.obrotro.av.app.activities.BaseFragmentActivity;

import java.util.Random;

public class WelcomeContainerActivityA extends BaseFragmentActivity implements ContinueButtonCallback {

    private ViewPager mPager;

    private final Random random = new Random();

    /**
     * Returns 1 or 2 with equal chance; onCreate uses it to choose the stored VERSION value.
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

        // Counts how often this screen has been created, stopping at 2: a stored 0 becomes 1, 1
        // becomes 2, and 2 or more is left unchanged.
        int firstTimePathIsShownAlready = PLApplication.getIntFromPrefs("FIRST_TIME_PATH");
        if (firstTimePathIsShownAlready <= 1) {
            firstTimePathIsShownAlready++;
            PLApplication.putIntToPrefs("FIRST_TIME_PATH",firstTimePathIsShownAlready);
        }

        boolean firstLaunch = PLApplication.getBoolFromPrefs(FIRST_LAUNCH);
        // A false flag means the welcome has not run yet. It is set to true at once, so later
        // launches without saved state go to SplashActivity.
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
            Intent intent = new Intent(WelcomeContainerActivityA.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void click(String clickedFragmentName) {
        // The caller passes the tapping fragment's simple class name, compared ignoring case; an
        // unknown name does nothing.
        if (clickedFragmentName.equalsIgnoreCase(Welcome1FragmentA.class.getSimpleName())) {
            mPager.setCurrentItem(1);
        } else if (clickedFragmentName.equalsIgnoreCase(Welcome3FragmentA.class.getSimpleName())) {
            Intent intent = new Intent(WelcomeContainerActivityA.this, SplashActivity.class);
            startActivity(intent);
            finish();
        } else if (clickedFragmentName.equalsIgnoreCase(Welcome2FragmentA.class.getSimpleName())) {
            mPager.setCurrentItem(2);
        }
    }

    /**
     * FragmentPagerAdapter keeps each page fragment it creates in the fragment manager, so each
     * page is built once and then reused.
     */
    public class ViewPagerAdapterAlt extends FragmentPagerAdapter {

        private Context _context;

        public ViewPagerAdapterAlt(Context context, FragmentManager fm) {
            super(fm);
            this._context = context;

        }

        @Override
        public Fragment getItem(int position) {

            // Positions outside 0 to 2 get this blank Fragment; a getCount of 3 keeps the pager
            // from asking for them.
            Fragment f = new Fragment();
            switch (position) {
                case 0:

                    f = new Welcome1FragmentA();
                    break;

                case 1:

                    f = new Welcome2FragmentA();
                    break;

                case 2:

                    f = new Welcome3FragmentA();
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
