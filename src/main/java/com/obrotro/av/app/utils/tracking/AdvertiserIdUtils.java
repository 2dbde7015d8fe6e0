/*
 * Fetches the device's advertising identifier from Google Play services, logs it, and returns it.
 * If the lookup throws any of the four caught exceptions, it returns null instead. The lookup is a
 * blocking call.
 */
package com.obrotro.av.app.utils.tracking;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertiserIdUtils {
	private static String tag = "AdvertiserIdUtils";
	public static final String getIdThread(Context context) {

		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			String id = adInfo.getId();
			adInfo.isLimitAdTrackingEnabled();
			Log.i(tag, "The advertiser id is " + id);
			return id;

		} catch (IOException e) {
			// Unrecoverable error connecting to Google Play services.
		} catch (GooglePlayServicesNotAvailableException e) {
			// Google Play services is not available entirely.
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions, so callers must handle a null id.
		return null;
	}
}
