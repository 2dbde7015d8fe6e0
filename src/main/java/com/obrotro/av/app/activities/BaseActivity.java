/*
 * Base for fragment activities that ties analytics sessions to the lifecycle and lets other
 * screens close it through a stored flag. The tracker is created in onCreate and used on each
 * resume, while the Flurry session runs from onStart to onStop.
 */
package com.obrotro.av.app.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.mobileapptracker.MobileAppTracker;
import com.obrotro.av.app.PLApplication;
import com.obrotro.av.app.R;
import com.obrotro.av.app.constants.TrackingConstants;

public class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";
    protected MobileAppTracker mobileAppTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobileAppTracker = MobileAppTracker.init(getApplicationContext(), "YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY");
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An IllegalStateException from the tracking calls is logged and skipped, so the resume
        // still reaches the FINISH check.
        try{
            mobileAppTracker.setReferralSources(this);
            mobileAppTracker.measureSession();
            AppEventsLogger.activateApp(this, TrackingConstants.FB_APP_ID);
        } catch (IllegalStateException e) {
            Log.d(TAG, "Facebook Setting Exception again!");
        }
        // The FINISH flag is cleared before finish(), so only the first activity resumed after it
        // is set closes.
        if (PLApplication.getBoolFromPrefs("FINISH")) {
            PLApplication.putBoolToPrefs("FINISH", false);
            finish();
        }
    }

    protected void turnOffScan() {
        PLApplication.putBoolToPrefs("SCAN_NEW_INSTALLED_APP", false);
    }
}
