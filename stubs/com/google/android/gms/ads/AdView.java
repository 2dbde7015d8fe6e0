// Stand-in for the Google Mobile Ads banner view (plain stand-in: an empty view that only logs; no ad ever loads).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	private static final String TAG = "AdView";
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd " + adUnitId + ": no ad network, nothing loads");
	}
}
