// Stand-in for the in-app billing helper (small working replacement) that answers unpaid: setup succeeds,
// the inventory owns nothing, and every purchase flow ends in a failure result without a purchase.
package com.star.antivirus.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static final String TAG = "IabHelper";
	private boolean mDebugLog = false;
	private boolean mDisposed = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Answers success on the main thread, as the bound billing service would. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		logDebug("startSetup");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/** Answers, on the main thread, an inventory that owns nothing. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkNotDisposed();
		logDebug("queryInventoryAsync");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, requestCode, listener, "");
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		failPurchase(sku, listener);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		failPurchase(sku, listener);
	}

	/** No purchase activity is ever started, so no result is ever ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkNotDisposed();
		logDebug("consumeAsync " + (purchase != null ? purchase.getSku() : null));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + (purchase != null ? purchase.getSku() : null)));
			}
		});
	}

	public void dispose() {
		mDisposed = true;
	}

	private void failPurchase(String sku, OnIabPurchaseFinishedListener listener) {
		checkNotDisposed();
		Log.i(TAG, "purchase of " + sku + ": billing unavailable, nothing bought");
		if (listener != null)
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable, nothing was bought."), null);
	}

	private void checkNotDisposed() {
		if (mDisposed)
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}
}
