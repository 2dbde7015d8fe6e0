// Stand-in for the Google Mobile Ads banner sizes (plain stand-in: the standard banner only).
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
