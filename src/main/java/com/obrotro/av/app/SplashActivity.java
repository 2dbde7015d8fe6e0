package com.obrotro.av.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obrotro.av.app.activities.BaseActivity;
import com.obrotro.av.app.utils.PLConstants;

/**
 * Shows the splash for SPLASH_TIME, then opens the purchase screen when the IAP switch is on and the
 * user is not subscribed, else the main menu.
 */
public class SplashActivity extends BaseActivity {

    private static final int SPLASH_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean toPurchase = PLApplication.getBoolFromPrefs("ENABLE_IAP") && !PLApplication.getBoolFromPrefs(PLConstants.SUBSCRIBED);
                Intent intent = new Intent(SplashActivity.this, toPurchase ? PurchaseActivity.class : NewMenuActivity.class);
                intent.putExtra("FROM_SPLASH", true);
                startActivity(intent);
                finish();
            }
        }, SPLASH_TIME);
    }
}
