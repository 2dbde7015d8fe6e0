// Stand-in for the Google Mobile Ads interstitial (plain stand-in: it only logs; no ad ever loads or shows).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private static final String TAG = "InterstitialAd";
	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd " + adUnitId + ": no ad network, nothing loads");
	}

	public void show() {
		Log.i(TAG, "show " + adUnitId + ": no ad loaded");
	}
}
