// Stand-in for the in-app billing helper's purchase record (small working replacement: the fields callers read).
package com.star.antivirus.utils.billing;

public class Purchase {

	String mSku;
	String mOrderId;
	String mDeveloperPayload;

	Purchase(String sku, String orderId, String developerPayload) {
		mSku = sku;
		mOrderId = orderId;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
