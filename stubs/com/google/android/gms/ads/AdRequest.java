// Stand-in for the Google Mobile Ads request and its builder (plain stand-in: carries nothing).
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
