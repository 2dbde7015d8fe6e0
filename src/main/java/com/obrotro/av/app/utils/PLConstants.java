package com.obrotro.av.app.utils;

import com.obrotro.av.app.utils.SessionStore;

/**
 * Preference keys shared by the scan, the purchase screens and the statistics requests, and the
 * stats server's address.
 */
public class PLConstants {

	public static final String SUBSCRIBED = "SUBSCRIBED";
	public static final String TH_COUNT = "TH_COUNT";
	public static final String H_THREATS = "H_THREATS";
	public static final String M_THREATS = "M_THREATS";
	public static final String L_THREATS = "L_THREATS";
	public static final String ADV_ID = SessionStore.KEY_ADVERTISING_ID;

	/**
	 * Base address of the stats server; the system property stats.base.url points it elsewhere.
	 */
	public static String getBaseUrl() {
		return System.getProperty("stats.base.url", "https://www.service-host.example");
	}
}
