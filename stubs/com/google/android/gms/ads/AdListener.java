// Stand-in for the Google Mobile Ads listener (plain stand-in: no ad network here, so no call ever comes).
package com.google.android.gms.ads;

public abstract class AdListener {

	/** Called when an ad has loaded; the stand-in never loads one. */
	public void onAdLoaded() {
	}
}
