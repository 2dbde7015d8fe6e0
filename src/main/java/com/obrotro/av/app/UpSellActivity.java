/*
 * Offers a yearly subscription upgrade. onCreate wires the yes image to the purchase flow and the
 * no image to finish. If the "selectedBillingMethod" preference is set, it swaps the default
 * in-app billing API for Billing.createAPI, then starts asynchronous initialization, which sets
 * mIsHaveUpgrade when any SKU_UPGRADES product is already owned. A purchase starts only once
 * _billingAPI reports it is initialized; its outcome arrives in mPurchaseFinishedListener, which,
 * when the yearly product succeeds, sets upgrade preferences, records analytics and finishes. The
 * lifecycle hooks forward to the billing API only while it is initialized.
 */
package com.obrotro.av.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobileapptracker.MobileAppTracker;
import com.obrotro.av.app.activities.BaseActionBarActivity;
import com.obrotro.av.app.utils.SessionStore;
import com.obrotro.av.app.utils.billing.IBillingAPI;
import com.obrotro.av.app.utils.tracking.TrackingUtils;
import com.star.antivirus.billing.Billing;
import com.star.antivirus.billing.GoogleInAppPurchases;
import com.star.antivirus.utils.billing.Purchase;

import java.util.HashMap;
import java.util.List;

public class UpSellActivity extends BaseActionBarActivity {
	protected String tag = UpSellActivity.class.getSimpleName();

	/**
	 * Request code for the purchase flow; onActivityResult gives the billing API the first chance
	 * to consume it.
	 */
	static final int RC_REQUEST = 10001;
	/**
	 * Set during initialization from the owned products, and set to true after a successful yearly
	 * purchase.
	 */
	boolean mIsHaveUpgrade = false;
	private static final int REQUEST_CODE_PROTECTION_DIALOG = 10201;
	
	private ContinueButtonCallback mContainerCallback;
	private MobileAppTracker mobileAppTracker;

	/**
	 * The default billing implementation; onCreate, onGooglePlaySelected and the protection-dialog
	 * result can replace it with Billing.createAPI.
	 */
	IBillingAPI _billingAPI = new GoogleInAppPurchases();

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mobileAppTracker = MobileAppTracker.getInstance();

		setContentView(R.layout.upsell_activity);

		ImageView yes = (ImageView) findViewById(R.id.save_money);
		ImageView no = (ImageView) findViewById(R.id.no_thanks);

		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View yes) {
				onPurchaseClick(yes);
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View no) {
				finish();
			}
		});

		try {
            // The stored choice decides which billing implementation this session uses before any
            // initialization starts.
            if (SessionStore.getBoolFromPrefs(this, "selectedBillingMethod")) {
                _billingAPI = Billing.createAPI(this);
            }
			initHelper(null);
		}
		catch (IllegalStateException ex) {
			// An IllegalStateException from initialization is only logged; the activity stays
			// open.
			Log.e(PurchaseActivity.class.getSimpleName(), ex.toString());
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		Tracker tracker = ((PLApplication) getApplication())
				.getDefaultTracker();
		tracker.setScreenName("UpSell");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	protected void onPostResume() {
		super.onPostResume();
		if (_billingAPI != null && _billingAPI.isInitialized()) {
			_billingAPI.handleActivityPostResume(this);
		}
	}
	
	protected void onResume() {
		super.onResume();
	}

	// Initializes billing, checks owned upgrades, then runs r on the UI thread
	private void initHelper(final Runnable r) throws IllegalStateException {

		// r runs on the UI thread after both a successful and a failed initialization; a null r is
		// simply skipped.
		_billingAPI.initializeAsync(this, new IBillingAPI.OnInitializedListener() {
			@Override
			public void onInitialized(IBillingAPI.Result result, List<String> ownedProducts) {
				Log.v(tag, "BillingApi onInitialized() result code: " + result.getCode() + " msg " + result.getMessage());
				if (result.isSuccess()) {
					// A null list counts as nothing owned and leaves mIsHaveUpgrade unchanged.
					if (ownedProducts == null) {
						Log.v(tag, "no products owned yet...");
						if (r != null) {
							UpSellActivity.this.runOnUiThread(r);
						}
						return;
					}
					
					// Each pass overwrites the flag, but the break stops at the first owned SKU,
					// so the result is true if any SKU is owned. For example, with upgrades {A, B}
					// and owned [B], the flag becomes false for A, then true for B.
					for (String upgradeProductCode : PLApplication.SKU_UPGRADES) {
						mIsHaveUpgrade = ownedProducts.contains(upgradeProductCode);
						if (mIsHaveUpgrade) {
							break;
						}
					}
				}
				else {
					Log.w(tag, "BillingApi failed to initialize");
				}
				if (r != null) {
					UpSellActivity.this.runOnUiThread(r);
				}
			}
		});
	}
	
	/**
	 * The view argument is unused, which lets the runnables call this with null.
	 */
	public void onPurchaseClick(View view) {
		Tracker tracker = ((PLApplication) getApplication()).getDefaultTracker();
		// The checkout event is sent even when billing is not ready; in that case the purchase
		// call below is skipped without any message.
		tracker.send(new HitBuilders.EventBuilder().setCategory("purchase_category").setAction("clicked_checkout").setLabel("clicked_checkout").setValue(1).build());

		Log.d("PurchaseActivity", "onPurchaseBtnClick button clicked; launching purchase flow for upgrade.");
		
		String sku = "subscription_yr_1";
		
		try {
			if (_billingAPI != null && _billingAPI.isInitialized()) {
				_billingAPI.initiateSubscriptionPurchase(this, sku, RC_REQUEST,	
						mPurchaseFinishedListener);
			}
		} catch (IllegalStateException ex) {
			// The exception text is shown to the user as a short toast.
			Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	// Purchase callbacks
	IBillingAPI.OnPurchaseFinishedListener mPurchaseFinishedListener = new IBillingAPI.OnPurchaseFinishedListener() {
		// A null result is logged and handling stops. A failure is logged and then reaches the
		// final else branch. On success, any product code finishes the activity, but only
		// "subscription_yr_1" records the transaction and sets the preferences.
		public void onPurchaseFinished(IBillingAPI.Result result, String productCode, String transactionId) {
			if (result == null) {
				complain("Error purchasing");
				return;
			} else if (result.isFailure()) {
				complain("Error purchasing: " + result);
			}
			if (result.isSuccess()) {
				if (productCode == null) {
					Log.w(tag, "Null product code");
					return;
				}

				if (result.isSuccess()) {
					if (productCode.equals("subscription_yr_1")) {
						// Clears FREE_SUBSCRIBE, and the lines below set "upgrade" and "sbdy" to
						// true.
						PLApplication.putBoolToPrefs("FREE_SUBSCRIBE", false);
						// Record the transaction
						recordTransaction(transactionId, productCode);
						Log.d("PurchaseActivity", "Purchase is Call Log Tab. Congratulating user.");
						mIsHaveUpgrade = true;
						PLApplication.putBoolToPrefs("upgrade", true);
						PLApplication.putBoolToPrefs("sbdy", true);
						TrackingUtils.logYearlyPurhcaseToFacebook(UpSellActivity.this);
					}
					finish();
				} else {
					finish();
				}
			} else {
				Log.w(tag, "Purchase result is not succesfull");
			}
		}

		/**
		 * Track transactions with Google Analytics
		 * 
		 * @param transactionId
		 * @param orderType
		 */
		private void recordTransaction(String transactionId, String orderType) {

			// Nothing is tracked unless both values are present, and any exception during tracking
			// is logged and swallowed so that purchase handling goes on.
			if (orderType != null && transactionId != null) {

				try {

					Tracker tracker = ((PLApplication) getApplication()).getDefaultTracker();
					tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("subscribed_succesfully").setValue(0).build());

					HitBuilders.TransactionBuilder myTrans = new HitBuilders.TransactionBuilder();
					myTrans.setTransactionId(transactionId);
					myTrans.setAffiliation("In-App Store");
					myTrans.setTax(0);
					myTrans.setShipping(0);

					tracker.send(myTrans.build());

					TrackingUtils.logPurchaseEvent(UpSellActivity.this, orderType);
					HashMap<String, String> hs = new HashMap<String, String>();
					hs.put("ID", transactionId);
				} catch (Exception e) {
					Log.v(tag, "could not track transaction");
				}
			}
		}
		
		@Override
		public void onGooglePlaySelected(String productCode) {
			// Stores the choice so that later onCreate calls build the same billing API, then
			// replaces the API, initializes it again and restarts the purchase on the UI thread.
			SessionStore.putBoolToPrefs(UpSellActivity.this, "selectedBillingMethod", true);
			
			UpSellActivity.this._billingAPI = Billing.createAPI(UpSellActivity.this);
			
			final Runnable toPurchaseScreen = new Runnable() {
				@Override
				public void run() {
					Log.i(tag, "Running schedule runnable toPurchaseScreen");
					UpSellActivity.this.onPurchaseClick(null);
				}
			};
			
			initHelper(toPurchaseScreen);
		}
		
		@Override
		public void onDismissed(int reason, String productCode) {
		}

	};

	/**
	 * Only logs the message; nothing is shown to the user.
	 */
	void complain(String message) {
		Log.e("PurchaseActivity", "**** Error: " + message);
	}

	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return true;
	}


	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d("PurchaseActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// The billing API is asked only when it is initialized; if it does not handle the result,
		// super handles it.
		if (_billingAPI != null && _billingAPI.isInitialized()) {
			if (!_billingAPI.handleActivityResult(this, requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d("PurchaseActivity", "onActivityResult handled by IABUtil.");
			}
		}
		// Handled apart from billing. RESULT_OK repeats the flow of onGooglePlaySelected, and
		// RESULT_CANCELED does nothing.
		switch (requestCode) {
		case REQUEST_CODE_PROTECTION_DIALOG:
			if (resultCode == RESULT_CANCELED) {
				
			} else if (resultCode == RESULT_OK) {

				SessionStore.putBoolToPrefs(UpSellActivity.this, "selectedBillingMethod", true);
				
				_billingAPI = Billing.createAPI(this);
				
				final Runnable toPurchaseScreen = new Runnable() {
					@Override
					public void run() {
						Log.i(tag, "Running schedule runnable toPurchaseScreen");
						UpSellActivity.this.onPurchaseClick(null);
					}
				};
				
				initHelper(toPurchaseScreen);
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		Log.d("UpSellActivity", "Destroying helper.");
		// The API is released only if initialization completed.
		if (_billingAPI != null && _billingAPI.isInitialized()) {
			_billingAPI.release();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Pause is forwarded under the same initialized check as post-resume.
		if (_billingAPI != null && _billingAPI.isInitialized()) {
			_billingAPI.handleActivityPause(this);
		}
	}
}
