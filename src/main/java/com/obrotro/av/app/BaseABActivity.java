package com.obrotro.av.app;

import android.support.v7.app.ActionBarActivity;

import com.mobileapptracker.MobileAppTracker;

/**
 * ActionBarActivity base of the screens with an action bar. Subclasses set up mobileAppTracker
 * themselves.
 */
public class BaseABActivity extends ActionBarActivity {

    protected MobileAppTracker mobileAppTracker;

    /**
     * Only clears the preference. Any effect depends on whoever reads SCAN_NEW_INSTALLED_APP.
     */
    protected void turnOffScan() {
        PLApplication.putBoolToPrefs("SCAN_NEW_INSTALLED_APP", false);
    }
}
