// Stand-in for the Play services "repairable" exception (plain stand-in).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

	private final int connectionStatusCode;

	public GooglePlayServicesRepairableException(int connectionStatusCode, String msg) {
		super(msg);
		this.connectionStatusCode = connectionStatusCode;
	}

	public int getConnectionStatusCode() {
		return connectionStatusCode;
	}
}
