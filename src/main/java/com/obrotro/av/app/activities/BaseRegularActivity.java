/*
 * Base for plain activities, not FragmentActivity, that creates the tracker in onCreate and
 * records a tracking session on each resume.
 */
package com.obrotro.av.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.mobileapptracker.MobileAppTracker;
import com.obrotro.av.app.constants.TrackingConstants;

public class BaseRegularActivity extends Activity {

    private String tag = "BaseRegularActivity";
    private MobileAppTracker mobileAppTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobileAppTracker = MobileAppTracker.init(getApplicationContext(), "YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY");
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            mobileAppTracker.setReferralSources(this);
            mobileAppTracker.measureSession();
            AppEventsLogger.activateApp(this, TrackingConstants.FB_APP_ID);
        } catch (Exception e) {
            Log.e(tag, "Error " + e.getMessage());
        }
    }

}
