// Stand-in for the Play services "not available" exception (plain stand-in).
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		this.errorCode = errorCode;
	}
}
