/*
 * Shared string keys: two trusted-app keys, a preferences name and a log tag.
 */
package com.obrotro.av.app.model;

public class Constants {
	
	public static final String KEY_TRUSTED_APP = "trusted_app";
	public static final String KEY_TRUSTED_COUNT = "trusted_count";
	
	
    public static final String PREFS = "permission_prefs";
    
    public static final String TAG = "androidsoft.org";

}
