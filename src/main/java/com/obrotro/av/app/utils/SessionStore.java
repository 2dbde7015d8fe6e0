/*
 * Stores and reads single values in the app's default SharedPreferences through static calls that
 * each take a Context and a key. Every getter and setter first calls initPrefs, which re-fetches
 * the default preferences for the given Context into a shared static field. Reads fall back to
 * fixed defaults ("", 0 or false), and writes go through a fresh editor that is committed
 * synchronously. Callers need no setup call first, because each method initializes the shared
 * field itself.
 */
package com.obrotro.av.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SessionStore
{
	//*******************************************************
	// * These keys are for the threat views
	// *******************************************************

	public static final String KEY_VIEW_THREATS_PATH = "viewthreatPath";
	public static final String KEY_VIEW_THREATS_1_1 = "viewthreats1-1";
	public static final String KEY_VIEW_THREATS_2_1 = "viewthreats2-1";
	
	//*******************************************************
	// * These keys are for notifications
	// *******************************************************
	public static final String KEY_NOTIFICATION_VALUE = "notificationValue";
	public static final String KEY_NOTIFICATION_DAY_1 = "notificationDayOne";
	public static final String KEY_NOTIFICATION_DAY_3 = "notificationDayThree";
	public static final String KEY_NOTIFICATION_DAY_5 = "notificationDayFive";
	public static final String KEY_NOTIFICATION_DAY_7 = "notificationDaySeven";
	public static final String KEY_NOTIFICATION_DAY_10 = "notificationDayTen";
	
	public static final String KEY_LAST_PURCHASE_DATE = "key_last_purchase_time_";
	public static final String KEY_ADVERTISING_ID = "advertisingId";

	/**
	 * Reassigned by initPrefs on every call, so it holds the preferences of whichever Context was
	 * passed most recently.
	 */
	private static SharedPreferences prefs;
	/**
	 * Shared by all put methods; each write replaces it with a new editor before using it.
	 */
	private static SharedPreferences.Editor editor;

	private static void initPrefs(Context ctx)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	}
    public static String getStringFromPrefs(Context ctx, String key)
    {
    	initPrefs(ctx);
        // A missing key yields "" rather than null, so callers can test length() without a null
        // check.
        return prefs.getString(key, "");
    }
    
    public static Long getLongFromPrefs(Context ctx, String key)
    {
    	initPrefs(ctx);
        // The int default 0 is widened to long and boxed, so a missing key returns Long 0, never
        // null.
        return prefs.getLong(key, 0);
    }
    
    public static int getIntFromPrefs(Context ctx, String key)
    {
    	initPrefs(ctx);
        return prefs.getInt(key, 0);
    }
    public static boolean isPreferenceSet(Context ctx,String key)
    {
    	initPrefs(ctx);
        return prefs.contains(key);
    }
    public static void removePreference(Context ctx,String key)
    {
    	initPrefs(ctx);
    	// Only opens an editor when the key exists, so removing an absent key writes nothing.
    	if (prefs.contains(key))
    	{
	    	SharedPreferences.Editor et = prefs.edit();
	    	et.remove(key);
	    	// commit writes synchronously and blocks until the change is stored, as every put
	    	// method here does.
	    	et.commit();
    	}
    }
    
    public static boolean getBoolFromPrefs(Context ctx, String key)
    {
    	initPrefs(ctx);
        return prefs.getBoolean(key, false);
    }    
    
    public static void putLongToPrefs(Context ctx, String key, Long item)
    {
    	initPrefs(ctx);
        editor = prefs.edit();
        // putLong takes a primitive, so the boxed item is unboxed here.
        editor.putLong(key, item);
        editor.commit();
    }
    
    public static void putStringToPrefs(Context ctx, String key, String item)
    {
    	initPrefs(ctx);
        editor = prefs.edit();
        editor.putString(key, item);
        editor.commit();
    }
    
    public static void putBoolToPrefs(Context ctx, String key, boolean item)
    {
    	initPrefs(ctx);
        editor = prefs.edit();
        editor.putBoolean(key, item);
        editor.commit();
    }
    
    public static void putIntToPrefs(Context ctx, String key, int item)
    {
    	initPrefs(ctx);
        editor = prefs.edit();
        editor.putInt(key, item);
        editor.commit();
    }
}
