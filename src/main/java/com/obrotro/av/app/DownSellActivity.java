/*
 * Sells a subscription in two steps through an IBillingAPI. The purchase button buys the 30-day
 * product, and once that succeeds the yearly product is offered straight away under request code
 * RC_REQUEST + 1. The billing object starts as GoogleInAppPurchases and is replaced by
 * Billing.createAPI when a stored preference or the user's choice selects that method. initHelper
 * must finish initializing the billing object before purchases start, and the lifecycle methods
 * forward pause, resume, results and release to it only while it reports itself initialized.
 * Outcomes are kept as boolean preferences, and most exits lead to NewMenuActivity.
 */
package com.obrotro.av.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobileapptracker.MobileAppTracker;
import com.obrotro.av.app.activities.BaseActivity;
import com.obrotro.av.app.utils.PLConstants;
import com.obrotro.av.app.utils.SessionStore;
import com.obrotro.av.app.utils.billing.IBillingAPI;
import com.obrotro.av.app.utils.tracking.TrackingUtils;
import com.star.antivirus.billing.Billing;
import com.star.antivirus.billing.GoogleInAppPurchases;
import com.star.antivirus.utils.billing.Purchase;

import java.util.HashMap;
import java.util.List;

public class DownSellActivity extends BaseActivity {
	// Debug tag, for logging
	private static final String tag = "DownSellActivity";
	private MobileAppTracker mobileAppTracker;

	private static final int REQUEST_CODE_PROTECTION_DIALOG = 10004;
	// does the subscriber have the upgrade?
	boolean mIsHaveUpgrade = false;
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	/**
	 * Stays the billing implementation unless the "selectedBillingMethod" preference or a later
	 * choice swaps in Billing.createAPI.
	 */
	IBillingAPI _billingAPI = new GoogleInAppPurchases();

	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		// The developer payload is not verified; every purchase is accepted.
		return true;
	}

	IBillingAPI.OnPurchaseFinishedListener mPurchaseFinishedListener = new IBillingAPI.OnPurchaseFinishedListener() {
		public void onPurchaseFinished(IBillingAPI.Result result, String productCode, String orderId) {
			// A null or failed result is only logged through complain. A result that is neither
			// failed nor successful logs a warning, and nothing else changes.
			if (result == null) {
				complain("Error purchasing");
				return;
			}
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}

			if (!result.isSuccess()) {
				Log.w(tag, "Purchase result is not succesfull");
				return;
			}
			if (productCode == null) {
				Log.w(tag, "Null product code");
				return;
			}

			// The 30-day step does not call updateUi. Instead it chains the yearly purchase under
			// RC_REQUEST + 1, so onActivityResult can send the user to the menu if that second
			// flow is cancelled.
			if (productCode.equals("30day_subscription_1")) {
				// bought the premium upgrade!
				Log.d(tag, "Purchase is Call Log Tab. Congratulating user.");
				mIsHaveUpgrade = true;
				PLApplication.putBoolToPrefs("upgrade", true);

				// A failure while recording is only logged, so the yearly offer still starts.
				try {
					recordPurchase(result, orderId, productCode);
				} catch (Exception ex) {
					Log.w(tag, "Caught exception while recording purchase transaction." + ex.getMessage());
				}

				_billingAPI.initiateSubscriptionPurchase(DownSellActivity.this, "subscription_yr_1", RC_REQUEST + 1, mPurchaseFinishedListener);
			} else if ("subscription_yr_1".equals(productCode)) {
				mIsHaveUpgrade = true;
				PLApplication.putBoolToPrefs("upgrade", true);

				// "sbdy" is set only after the yearly product is bought.
				PLApplication.putBoolToPrefs("sbdy", true);
				TrackingUtils.logPurchaseEvent(DownSellActivity.this, productCode);

				// With mIsHaveUpgrade now true, updateUi turns the scan off and leaves for the
				// menu.
				updateUi();
			}

		}

		@Override
		public void onGooglePlaySelected(String productCode) {
			// Saving the preference makes onCreate build the same billing API next time. The
			// purchase then restarts once the new object has initialized.
			SessionStore.putBoolToPrefs(DownSellActivity.this, "selectedBillingMethod", true);

			_billingAPI = Billing.createAPI(DownSellActivity.this);
			initHelper(new Runnable() {
				public void run() {
					onPurchaseClick(null);
				}
			});
		}

		@Override
		public void onDismissed(int reqCode, String productCode) {
			goToMenuActivity();
		}

	};

	private void recordPurchase(IBillingAPI.Result result, String orderId, String productCode) {
		TrackingUtils.logPurchaseEvent(this, productCode);
		// The purchase event is logged for every product. Only a successful 30-day purchase also
		// clears "FREE_SUBSCRIBE" and sends an analytics transaction keyed by the order id, with
		// tax and shipping at 0.
		if (result.isSuccess() && "30day_subscription_1".equals(productCode)) {
			PLApplication.putBoolToPrefs("FREE_SUBSCRIBE", false);
			// register purchase for stat - start
			// Get tracker.
			Tracker deafultTracker = ((PLApplication) getApplication()).getDefaultTracker();
			// Build TransactionBuilder
			HitBuilders.TransactionBuilder builder = new HitBuilders.TransactionBuilder();
			builder.setTransactionId(orderId);
			builder.setAffiliation("In-App Store");
			builder.setTax(0.0);
			builder.setShipping(0.0);
			deafultTracker.send(builder.build());

			 PLApplication application = (PLApplication) getApplicationContext();
			 HashMap<String, String> options = new HashMap<String, String>();
			 options.put("ID", orderId);

		}
	}

	public void updateUi() {
		// With an upgrade, the subscription and upgrade preferences are set true, the scan is
		// turned off, and goToMenuActivity finishes this activity. Without one, only SUBSCRIBED is
		// set false.
		if (mIsHaveUpgrade) {
			turnOffScan();
			PLApplication.putBoolToPrefs(PLConstants.SUBSCRIBED, true);
			PLApplication.putBoolToPrefs("upgrade", true);
			goToMenuActivity();
		} else {
			PLApplication.putBoolToPrefs(PLConstants.SUBSCRIBED, false);
		}
		// Re-enables the purchase button that onPurchaseClick disables.
		findViewById(R.id.button).setEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtain the shared Tracker instance.
		mobileAppTracker = MobileAppTracker.getInstance();

		setContentView(R.layout.activity_downcell);		
		try {
			// The stored choice must be applied before initHelper, so that the right billing
			// object is the one initialized.
			if (SessionStore.getBoolFromPrefs(this, "selectedBillingMethod")) {
				_billingAPI = Billing.createAPI(DownSellActivity.this);
			}
			// Once initialization ends, updateUi runs on the UI thread, so a user who already owns
			// an upgrade goes straight to the menu.
			initHelper(new Runnable() {
				public void run() {
					updateUi();
				}
			});
		} catch (IllegalStateException ex) {
			Log.e(DownSellActivity.class.getSimpleName(), ex.toString());
		}
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			// Release happens only for an initialized billing object, and any exception it throws
			// is just logged.
			if (_billingAPI != null && _billingAPI.isInitialized()) {
				_billingAPI.release();
			}
		} catch (Exception e) {
			complain(e.getMessage());
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (_billingAPI != null && _billingAPI.isInitialized()) {
			_billingAPI.handleActivityPostResume(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// The billing object sees the result first, but the switch below runs whether or not it
		// handled the result.
		if (_billingAPI != null && _billingAPI.isInitialized()) {
			// Pass on the activity result to the helper for handling
			if (!_billingAPI.handleActivityResult(this, requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d("PurchaseActivity", "onActivityResult handled by IABUtil.");
			}
		}
		switch (requestCode) {
		// Cancelling the yearly step opens the menu; any other result code is ignored here.
		case RC_REQUEST + 1: {
			if (resultCode == RESULT_CANCELED) {
				goToMenuActivity();
			}
			break;

		}
		// RESULT_OK takes the same path as onGooglePlaySelected: store the choice, switch to
		// Billing.createAPI and restart the purchase after initialization. Cancelling opens the
		// menu.
		case REQUEST_CODE_PROTECTION_DIALOG: {
			if (resultCode == RESULT_CANCELED) {
				goToMenuActivity();
				break;
			} else if (resultCode == RESULT_OK) {
				SessionStore.putBoolToPrefs(DownSellActivity.this, "selectedBillingMethod", true);
				
				_billingAPI = Billing.createAPI(DownSellActivity.this);
				initHelper(new Runnable() {
					public void run() {
						onPurchaseClick(null);
					}
				});
			}
			break;
		}
		default: {
			super.onActivityResult(requestCode, resultCode, data);
		}
		}
	}

	/**
	 * FROM_SPLASH is false here, and finish() removes this screen so Back does not return to it.
	 */
	private void goToMenuActivity() {
		Intent i = new Intent(this, NewMenuActivity.class);
		i.putExtra("FROM_DOWNCELL", true);
		i.putExtra("FROM_SPLASH", false);
		startActivity(i);
		DownSellActivity.this.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (_billingAPI != null && _billingAPI.isInitialized()) {
			_billingAPI.handleActivityPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	    // setSpan over characters 0 to 5 requires the text to be at least 5 characters long, or it
	    // throws IndexOutOfBoundsException.
	    TextView count = (TextView) findViewById(R.id.textView);
	    // Initialize the Spannable with the text that should be displayed.
	    Spannable span = new SpannableString(count.getText());

	    // Colour the first five characters red.
	    span.setSpan(new ForegroundColorSpan(Color.RED), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	    // Set the spannable with the span as the source for the TextView
	    count.setText(span);
	    findViewById(R.id.textView2).setClickable(true);
	}

	/**
	 * Initializes the billing object asynchronously, then posts r through runOnUiThread so that r
	 * works with views on the UI thread. r runs in every branch, including a failed
	 * initialization, which leaves mIsHaveUpgrade unchanged. A null product list runs r and
	 * returns before any upgrade check.
	 */
	private void initHelper(final Runnable r) throws IllegalStateException {
		_billingAPI.initializeAsync(this, new IBillingAPI.OnInitializedListener() {
			public void onInitialized(IBillingAPI.Result result, List<String> ownedProducts) {
				Log.v(tag, "BillingApi onInitialized() result code: " + result.getCode() + " msg " + result.getMessage());

				if (result.isSuccess()) {
					if (ownedProducts == null) {
						Log.v(tag, "no products owned yet...");
						if (r != null) {
							runOnUiThread(r);
						}
						return;
					}

					// Do we have the upgrade?
					for (String upgradeProductCode : PLApplication.SKU_UPGRADES) {
						// Each pass overwrites the flag, and the loop stops at the first owned
						// code. After the loop, the flag is true exactly when any entry of
						// SKU_UPGRADES is owned.
						mIsHaveUpgrade = ownedProducts.contains(upgradeProductCode);
						if (mIsHaveUpgrade) {
							break;
						}
					}

				} else {
					Log.w(tag, "BillingApi failed to initialize");
				}
				if (r != null) {
					runOnUiThread(r);
				}
			}
		});
	}

	// User clicked the "Upgrade to Premium" button.
	public void onPurchaseClick(View view) {
	    // The button stays disabled until updateUi runs or the purchase call throws
	    // IllegalStateException. When the billing object is null or not initialized, no purchase
	    // flow starts.
	    findViewById(R.id.button).setEnabled(false);
	    PLApplication application = (PLApplication) getApplication();
	    Tracker mTracker = application.getDefaultTracker();
	    // Build and send an Event.
	    mTracker.send(new HitBuilders.EventBuilder()
	        .setCategory("purchase_category")
	        .setAction("clicked_checkout")
	        .setLabel("clicked_checkout")
	        .setValue(1)
	        .build());
		Log.d(tag, "onPurchaseBtnClick button clicked; launching purchase flow for upgrade.");
		try {
			if (_billingAPI != null && _billingAPI.isInitialized()) {
				// RC_REQUEST (10001) marks the first step; the yearly step uses 10002.
				_billingAPI.initiateSubscriptionPurchase(DownSellActivity.this, "30day_subscription_1", RC_REQUEST, mPurchaseFinishedListener);
			}
		} catch (IllegalStateException ex) {
			Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
			findViewById(R.id.button).setEnabled(true);
		}
	}

	public void onRedirectClick(View view) {
		// Unlike goToMenuActivity, this sets FROM_SPLASH to true and leaves this activity running.
		Intent intent = new Intent(this, NewMenuActivity.class);
		intent.putExtra("FROM_SPLASH", true);
		intent.putExtra("FROM_DOWNCELL", true);
		startActivity(intent);
	}

	void complain(String message) {
		Log.e(tag, "**** Error: " + message);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so Back opens the menu and this activity is not
		// finished.
		Intent intent = new Intent(this, NewMenuActivity.class);
		intent.putExtra("FROM_DOWNCELL", true);
		startActivity(intent);
	}

}
