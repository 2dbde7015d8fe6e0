/*
 * Holds product identifiers for in-app subscription plans.
 */
package com.obrotro.av.app.constants;

/**
 * IAP constants
 * 
 */
public class IapConstants {
    
    public static final String SKU_UPGRADE_YEARLY = "subscription_yr_1";
    public static final String SKU_UPGRADE_30_DAYS = "30day_subscription_1";
    public static final String SKU_UPGRADE_7DAY = "subscription_1_1";
    /**
     * Google Play's reserved test product, which completes a purchase without charging.
     */
    public static final String SKU_TEST_PURCHASE = "android.test.purchased";

}
