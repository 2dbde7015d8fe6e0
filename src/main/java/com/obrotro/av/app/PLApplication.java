package com.obrotro.av.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.cyroza.engine.AVLEngine;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obrotro.av.app.db.VirusDataBase;
import com.obrotro.av.app.service.AppLockingService;
import com.obrotro.av.app.utils.AlarmUtils;
import com.obrotro.av.app.utils.AsyncPurchaseSwitchCheck;
import com.obrotro.av.app.utils.SessionStore;
import com.obrotro.av.app.utils.tracking.AdvertiserIdUtils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Set;

/**
 * Main Application class. Used for managing preferences.
 */
public class PLApplication extends MultiDexApplication {

    public boolean DEBUG = false;
    private static Context appContext;
    /**
     * Assigned in onCreate. Every static accessor below throws NullPointerException if called
     * before that.
     */
    private static SharedPreferences prefs;
    private static Editor prefsEditor;
    
    private String tag;
    private Tracker mTracker;

    public final static String[] SKU_UPGRADES = {
            "subscription.1a", "subscription.1b",
            "subscription_1a", "subscription_1b",
            "free.30.day.trial", "subscription_yr_1", "subscription.yr.a3", "subscription_yr_1",
            "subscription_1_1", "30day_subscription_1",
	};
    
    /**
     * Synchronized so that concurrent callers share one lazily created tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
    
    @Override
    protected void attachBaseContext(Context base) {
       super.attachBaseContext(base);
       // Must run here, before onCreate, so that classes in secondary dex files can be loaded.
       MultiDex.install(this);
    }

    /**
     * Gets string from preferences
     * @param key - key to obtain the string
     * @return String from prefs
     */
    public static String getStringFromPrefs(String key) {
        return prefs.getString(key, "");
    }
    
    /**
     * Gets long from preferences
     * @param key - key to obtain the long
     * @return Long from prefs
     */
    public static Long getLongFromPrefs(String key) {
        Long item = 0L;
        return prefs.getLong(key, item);
    }
    
    /**
     * Gets int from preferences
     * @param key - key to obtain the int
     * @return int from prefs
     */
    public static int getIntFromPrefs(String key) {
        return prefs.getInt(key, 0);
    }
    
    /**
     * Gets boolean from preferences
     * @param key - key to obtain the boolean
     * @return boolean from prefs
     */
    public static boolean getBoolFromPrefs(String key) {
        return prefs.getBoolean(key, false);
    }
    
    /**
     * Stores long to preferences
     * @param key - key to store the long under
     * @param item - value to store
     */
    public static void putLongToPrefs(String key, Long item) {
        // commit writes synchronously on the calling thread, and all put methods share this one
        // editor.
        prefsEditor.putLong(key, item);
        prefsEditor.commit();
    }
    
    /**
     * Stores string to preferences
     * @param key - key to store the string under
     * @param item - value to store
     */
    public static void putStringToPrefs(String key, String item) {
        prefsEditor.putString(key, item );
        prefsEditor.commit();
    }
    
    /**
     * Stores boolean to preferences
     * @param key - key to store the boolean under
     * @param item - value to store
     */
    public static void putBoolToPrefs(String key, boolean item) {
        prefsEditor.putBoolean(key, item);
        prefsEditor.commit();
    }
    
    /**
     * Stores int to preferences
     * @param key - key to store the int under
     * @param item - value to store
     */
    public static void putIntToPrefs(String key, int item) {
        prefsEditor.putInt(key, item);
        prefsEditor.commit();
    }
    
    public static void putSetToPrefs(Set<String> set, String prefsName) {
        // Each element is followed by "|", so {"a","b"} is stored as "a|b|" in iteration order. An
        // empty set stores "".
        String res = "";
        for(String s : set) {
            res += s;
            res +="|";
        }
        PLApplication.putStringToPrefs(prefsName, res);
    }


    /*
     * (non-Javadoc)
     * @see android.app.Application#onCreate()
     */

    @Override
    public void onCreate() {
        super.onCreate();
        AVLEngine.Init(this);
        appContext = getApplicationContext();
        //Create prefrence loader
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // prefs and the editor must exist before the put call below and before startService reads
        // preferences.
        prefsEditor = prefs.edit();
        
        // Written only when absent, so a false stored through the popup checkbox survives restarts.
        if (!prefs.contains("SCAN_NEW_INSTALLED_APP"))
            PLApplication.putBoolToPrefs("SCAN_NEW_INSTALLED_APP", true);
        //Create or copy the database
        VirusDataBase dbHelper = new VirusDataBase(this.getApplicationContext());
        
        AlarmUtils.addNotificationAlarms(this);
        
        // Database failures are only logged, and startup continues.
        try {
            dbHelper.createDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            dbHelper.openDataBase();
            dbHelper.close();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        startService();
        
        // Written only when absent, so a stored true survives restarts.
        if (!prefs.contains("ENABLE_IAP"))
            putBoolToPrefs("ENABLE_IAP", false);

        try {
            String advertisingId = AdvertiserIdUtils.getIdThread(appContext);
            // Ids of zero or one character are not stored.
            if (advertisingId != null && advertisingId.length() > 1) {
                Log.i(tag, "Saving advertisier id to preferences...");
                SessionStore.putStringToPrefs(appContext, "advertisingId", advertisingId);    
            }
        } catch (Exception e) {
            Log.w(tag, "Could not find advertiser id");
            e.printStackTrace();
        }
        
        long timeNow = Calendar.getInstance().getTimeInMillis();
        long timePurchaseUpdated = getLongFromPrefs("purchase_updated");
        // A timestamp that was never stored reads as 0, so when ENABLE_IAP is false the check runs
        // on the first launch. After that it runs whenever the current time exceeds the stored
        // value plus 86400.
        if (!getBoolFromPrefs("ENABLE_IAP") && timeNow > timePurchaseUpdated + 86400) {
            new AsyncPurchaseSwitchCheck().execute(new String[0]);
        }
    }
    
    /**
     * Marks the first install and schedules the app locking service if an app lock configuration exists
     */
    private void startService() {
        //If it's the first instal store this to prefernces
        boolean isFirstInstall = getBoolFromPrefs("FIRST_INSTALL");
        // Once true, FIRST_INSTALL is never reset here.
        if(!isFirstInstall){
            putBoolToPrefs("FIRST_INSTALL", true);
        }
        AlarmManager alarmM = (AlarmManager)getSystemService(ALARM_SERVICE);

        String json = getStringFromPrefs("APP_LOCK_JSON");
        if (!TextUtils.isEmpty(json)) {
            Intent intentLocking = new Intent(PLApplication.this, AppLockingService.class);
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each start,
            // so this alarm replaces the earlier one instead of adding a second.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intentLocking, PendingIntent.FLAG_UPDATE_CURRENT);
            // First fires immediately, then repeats every 1000 ms.
            alarmM.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis(),
                    1000, pendingIntent);
        }
        
    }

}
