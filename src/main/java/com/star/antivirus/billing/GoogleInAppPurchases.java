/*
 * Implements IBillingAPI on top of IabHelper. initializeAsync creates a helper, runs its setup and
 * then queries the inventory. Only when both steps succeed is the helper stored in _helper, which
 * isInitialized checks and which the purchase and activity-result methods require. A failure at
 * either step reports to the callback with a null product list and disposes the helper. Callers
 * must wait for the initialisation callback before purchasing; until then the purchase methods
 * return false.
 */
package com.star.antivirus.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obrotro.av.app.utils.billing.IBillingAPI;
import com.star.antivirus.utils.billing.IabHelper;
import com.star.antivirus.utils.billing.IabResult;
import com.star.antivirus.utils.billing.Inventory;
import com.star.antivirus.utils.billing.Purchase;

import java.util.List;

public class GoogleInAppPurchases implements IBillingAPI {


	/**
	 * Stays null until the inventory query succeeds and is reset to null by release.
	 */
	private IabHelper _helper;
	private String tag = "GoogleInAppPurchases";

	/**
	 * Wraps an IabResult, passing its response code and message to the base class and delegating
	 * success, failure and toString to it.
	 */
	public static class Result extends IBillingAPI.Result {
		IabResult _iabResult;

		public Result(IabResult iabResult) {
			super(iabResult.getResponse(), iabResult.getMessage());
			_iabResult = iabResult;
		}

		@Override
		public boolean isSuccess() {
			return _iabResult.isSuccess();
		}

		@Override
		public boolean isFailure() {
			return _iabResult.isFailure();
		}

		@Override
		public String toString() {
			return _iabResult.toString();
		}
	}

	@Override
	public boolean isInitialized() {
		return _helper != null;
	}

	@Override
	public boolean initializeAsync(Context context, final IBillingAPI.OnInitializedListener callback) {


		final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAm/zy3F+tWhD6OSJUCpNZj6fKXmn9gQcty7U8DwOTLBo2wMLOpqqOZjcwPWKRFqt0Qxo0yLNjziAp44TsZEjATosLgviQ9LABbbBsmG594oSInGDKO6b96p/fQ+CuhtMvC44ui3B4ZrrKQmnCDpSINXQg3MNFw1XEum+641vU4GS+iHUertx2PrVWGldFWyoTwUHuCwciaQq2AslIop9q2oBZChwK6A9YaOOhUDsoNMVY8Nq+jv1soEnPnsDfOY/KEZVOoeC/qgeV3r1TiklI3eIm4OideajbgkDlsWQvEYi0PkRce8WwwodxrxY6CxFGLlQ4NU2K/ZPElloWEfzqywIDAQAB";

		final IabHelper helper = new IabHelper(context,PUBLIC_KEY);

		helper.enableDebugLogging(false);

		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult iabResult) {
				// Setup counts as successful only when isSuccess is true and isFailure is false.
				if (iabResult.isSuccess() && !iabResult.isFailure()) try {

					helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

						@SuppressWarnings("null")
						@Override
						public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
							
							if (iabResult.isSuccess() && !iabResult.isFailure()) {
								// The helper is stored before the callback runs, so isInitialized
								// is already true inside the callback.
								_helper = helper;							
								List<String> ownedProductIds = inventory.getAllOwnedSkus();
								
								// The test product is consumed so it can be bought again; the null
								// listener means the consume result is ignored.
								if (ownedProductIds.contains("android.test.purchased"))
								{
									Log.w(tag, "Consumit test purchase product");
									helper.consumeAsync(inventory.getPurchase("android.test.purchased"), null);
								}
								
								if (callback != null) {
									callback.onInitialized(new Result(iabResult), ownedProductIds);
								}
							} else {
								if (callback != null) {
									callback.onInitialized(new Result(iabResult),null);
								}
								// On inventory failure the helper is disposed and never stored, so
								// isInitialized stays false.
								helper.dispose();
							}
						}
					});

				} catch (IllegalStateException e) {

				} else {
					if (callback != null) {
						callback.onInitialized(new Result(iabResult), null);
					}
					helper.dispose();
				}
			}
		});

		// Returns true whatever the outcome; the real result arrives only through the callback.
		return true;
	}

	@Override
	public void release() {
		if (_helper != null) {
			try {
				// An IllegalArgumentException from dispose is only printed, and the finally block
				// still clears _helper, so isInitialized becomes false.
				_helper.dispose();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} finally {
				_helper = null;
			}
		}
	}

	@Override
	public boolean handleActivityResult(Activity activity, int requestCode,int resultCode, Intent data) {
		// Returning false tells the caller the result was not handled here.
		if (!isInitialized())
			return false;
		return _helper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void handleActivityPostResume(Activity activity) {
		// noop
	}

	@Override
	public void handleActivityPause(Activity activity) {
		// noop
	}

	@Override
	public boolean initiateSubscriptionPurchase(Activity activity, String productCode,int requestCode, final IBillingAPI.OnPurchaseFinishedListener callback) {
		// Returns true once the flow has launched. An exception during launch returns false, and
		// the callback is then never called.
		if (isInitialized()) {
			try {
				_helper.launchSubscriptionPurchaseFlow(activity, productCode,requestCode, new IabHelper.OnIabPurchaseFinishedListener() {
					@Override
					public void onIabPurchaseFinished(IabResult iabResult, Purchase info) {
						if (callback != null) {
							// Sku and order id are passed as null when the helper reports no
							// Purchase.
							callback.onPurchaseFinished(new Result(iabResult),info != null ? info.getSku() : null,info != null ? info.getOrderId() : null);
						}
					}
				});
				return true;

			} catch (Exception e) {
			}
		}
		return false;
	}

	@Override
	public boolean initiateProductPurchase(Activity activity,
			String productCode, int requestCode,
			final IBillingAPI.OnPurchaseFinishedListener callback) {
		// Same contract as the subscription method, but it launches the one-time product purchase
		// flow.
		if (isInitialized()) {
			try {
				_helper.launchPurchaseFlow(activity, productCode,requestCode, new IabHelper.OnIabPurchaseFinishedListener() {
					@Override
					public void onIabPurchaseFinished(IabResult iabResult, Purchase info) {
						if (callback != null) {
							callback.onPurchaseFinished(new Result(iabResult),info != null ? info.getSku() : null,info != null ? info.getOrderId() : null);
						}
					}
					
				});
				return true;

			} catch (Exception e) {
			}
		}
		return false;
	}

	@Override
	public boolean cancelSubscriptionPurchase(Activity activity,
			String customerId, String productCode,
			String subcriptionId, int requestCode,
			IBillingAPI.OnCancelSubscriptionListener callback) {
		return true;
	}

}
