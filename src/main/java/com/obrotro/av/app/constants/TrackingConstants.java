/*
 * Holds service keys and identifiers for analytics and messaging, plus the event name recorded for
 * each purchase plan and payment channel.
 */
package com.obrotro.av.app.constants;

/**
 * Tracking constants
 * 
 */
public class TrackingConstants {

    public static final String MAT_ADVERTISER_ID = "YOUR_MAT_ADVERTISER_ID";
    public static final String MAT_CONVERSION_KEY = "YOUR_MAT_CONVERSION_KEY";
    public static final String GET_RESPONSE_API_KEY = "YOUR_GET_RESPONSE_API_KEY";
    
    /**
     * Not final, so any code can reassign these static values at runtime.
     */
    public static String FB_APP_ID = "YOUR_FB_APP_ID";
    public static String INTERCOM_APP_ID = "YOUR_INTERCOM_APP_ID";
    public static String INTERCOM_API_KEY = "YOUR_INTERCOM_API_KEY";
    public static String INTERCOM_ANDROID_APP_KEY = "YOUR_INTERCOM_ANDROID_APP_KEY";
    public static String INTERCOM_ANDROID_APP_SEC = "YOUR_INTERCOM_ANDROID_APP_SECRET";

    public static final String GETRESPONSE_CAMPAING_NAME = "secureav";

    // Purchase event names
    public static String WEEKLY_PURCHASE_EVENT_GOOGLE_PLAY = "7day-g";
    
    public static final String MONTHLY_PURCHASE_EVENT_STRIPE_PREPAID = "30day-prepaid";
    
    /**
     * Names join plan length, a store letter (g for Google Play, s for Stripe, per the field
     * names), then -prepaid when prepaid.
     */
    public static String WEEKLY_PURCHASE_EVENT_STRIPE = "7day-s";
    public static String WEEKLY_PURCHASE_EVENT_STRIPE_PREPAID = "7day-prepaid";
    public static String MONTHLY_PURCHASE_EVENT_GOOGLE_PLAY = "30day-g";
    public static String MONTHLY_PURCHASE_EVENT_STRIPE = "30day-s";
    public static String YEARLY_PURCHASE_EVENT_GOOGLE_PLAY = "yearly-g";
    /**
     * Unlike 7day-prepaid and 30day-prepaid, this prepaid name keeps its store letter.
     */
    public static String YEARLY_PURCHASE_EVENT_GOOGLE_PLAY_PREPAID = "yearly-g-prepaid";
    public static String YEARLY_PURCHASE_EVENT_STRIPE = "yearly-s";
    public static String YEARLY_PURCHASE_EVENT_STRIPE_PREPAID = "yearly-s-prepaid";

    /**
     * An instance field, not static, so it is read through a TrackingConstants object.
     */
    public String FB_APP_SECRET = "YOUR_FB_APP_SECRET";

}
