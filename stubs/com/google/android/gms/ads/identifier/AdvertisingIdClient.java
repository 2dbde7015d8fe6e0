// Stand-in for the Play services advertising id client (plain stand-in: answers the all-zero id that
// Play services gives when ad tracking is limited).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		Log.i("AdvertisingIdClient", "getAdvertisingIdInfo: answering the zero id");
		return new Info("00000000-0000-0000-0000-000000000000", true);
	}

	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		public Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}
}
