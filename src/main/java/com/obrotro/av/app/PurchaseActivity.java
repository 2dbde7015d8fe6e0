/*
 * Runs the post-scan upsell screen: it shows how many viruses and risky permissions were found and
 * starts the subscription purchase through the IBillingAPI field. onCreate picks and stores a
 * random layout variant, schedules the local notifications once, and initializes billing, whose
 * callback updates mIsHaveUpgrade. onResume either rescans installed packages in the background or
 * fills the high, medium and low counts from the PrivacyThreats collections, which onPause partly
 * clears again. The threat buttons launch the "subscription_1_1" purchase. Its success chains into
 * the yearly "subscription_yr_1" purchase, and the yearly success calls updateUi, which stores the
 * subscription and moves to NewMenuActivity. Cancelled purchases lead to DownSellActivity or the
 * menu.
 */
package com.obrotro.av.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobileapptracker.MobileAppTracker;
import com.obrotro.av.app.constants.TrackingConstants;
import com.obrotro.av.app.model.Virus;
import com.obrotro.av.app.service.ScanAsyncTask;
import com.obrotro.av.app.utils.LocalNotificationScheduler;
import com.obrotro.av.app.utils.ObjectStore;
import com.obrotro.av.app.utils.PLConstants;
import com.obrotro.av.app.utils.PLThreatItem;
import com.obrotro.av.app.utils.PLUtils;
import com.obrotro.av.app.utils.PermissionParser;
import com.obrotro.av.app.utils.PrivacyThreats;
import com.obrotro.av.app.utils.SessionStore;
import com.obrotro.av.app.utils.billing.IBillingAPI;
import com.obrotro.av.app.utils.tracking.TrackingUtils;
import com.star.antivirus.billing.Billing;
import com.star.antivirus.billing.GoogleInAppPurchases;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Post-scan purchase screen showing the found threats and starting the
 * subscription purchase flow.
 */
public class PurchaseActivity extends BaseABActivity {

	/**
	 * Uses the runtime class, so log lines carry a subclass's name when one runs.
	 */
	protected String tag = getClass().getSimpleName();

	/** Request code sent into the IAB Util to identify activity result */
	static final int RC_REQUEST = 10001;

	/** yearly subscription request code */
	static final int RC_REQUEST_YEARLY_SUBSCRIPTION = 10002;
	/** Request code of the protection dialog */
	private static final int REQUEST_CODE_PROTECTION_DIALOG = 10005;

	/** whether the user owns an upgrade product */
	boolean mIsHaveUpgrade = false;
	
	/**
	 * Replaced by Billing.createAPI when the protection dialog returns OK; each later billing call
	 * goes through whichever instance is current.
	 */
	IBillingAPI _billingAPI = new GoogleInAppPurchases();

	/******************************************************************************************************************/
	/***********************************************Billing Code*******************************************************/
	/******************************************************************************************************************/
	/** Fired when a purchase completes */
	IBillingAPI.OnPurchaseFinishedListener mPurchaseFinishedListener = new IBillingAPI.OnPurchaseFinishedListener() {
		// Shared by both purchases; the product code, not the request code, decides which branch
		// runs, and every non-success path re-enables the buttons the click handlers disabled.
		@Override
		public void onPurchaseFinished(IBillingAPI.Result result, String purchaseProduct, String transId) {
			// setDisableAllButtons passes its flag straight to setEnabled, so true here enables
			// the buttons again after a failed attempt.
			if (result == null) {
				complain("Error purchasing");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setDisableAllButtons(true);
					}
				});
			} else if (result.isFailure()) {
				complain(result.getMessage());
				setWaitScreen(false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setDisableAllButtons(true);
					}
				});
			} else if (!result.isSuccess()) {
				// Covers results that are neither failure nor success.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setDisableAllButtons(true);
					}
				});
			} else if (purchaseProduct == null) {
				Log.w(tag, "Null product code");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setDisableAllButtons(true);
					}
				});
			} else {
				// The first purchase or the platform's static test product both count as the
				// initial subscription.
				if (purchaseProduct.equals("subscription_1_1")
						|| purchaseProduct.equals("android.test.purchased")) {
					
					// successful whitelist purchase!
					PLApplication app = (PLApplication) getApplicationContext();
					
					// The preferences are written before the tracking block, so an exception there
					// cannot lose the purchase state.
					PLApplication.putBoolToPrefs(PLConstants.SUBSCRIBED, true);
					PLApplication.putBoolToPrefs("upgrade", true);
					mIsHaveUpgrade = true;
					
	                // Facebook activation, the toast and transaction tracking share one try; any
	                // exception is only logged.
	                try {
	                    AppEventsLogger.activateApp(PurchaseActivity.this, TrackingConstants.FB_APP_ID);
	                    Toast.makeText(PurchaseActivity.this, "Thank you for purchasing!", Toast.LENGTH_LONG).show();
	                    track7DayTransaction(transId, purchaseProduct);
	                } catch (Exception ex) {
	                    Log.e(tag, "Caught error while showing purchase toast");
	                }
	                
	                // The yearly result comes back through this same listener as
	                // "subscription_yr_1", so the two purchases run as a chain.
	                Log.w(tag, "Starting the yearly subscription IAP");
					// Prompt the user to start the 1 year subscripton
					purchaseYearlySubscription();
				} else if (purchaseProduct.equals("subscription_yr_1")) {

					// mIsHaveUpgrade is set next, so updateUi then takes the owned-upgrade path
					// and leaves for the menu.
					PLApplication.putBoolToPrefs("upgrade", true);
					PLApplication.putBoolToPrefs("sbdy", true);
					
	                try {
	                    TrackingUtils.logPurchaseEvent(PurchaseActivity.this, purchaseProduct);
	                    Toast.makeText(PurchaseActivity.this, "Thank you for purchasing!", Toast.LENGTH_LONG).show();
	                } catch (Exception ex) {
	                    Log.v(tag, "Error while tracking yearly purchase " + ex.getLocalizedMessage());
	                }
					
					mIsHaveUpgrade = true;
					updateUi();
				} else {
					// Any other product changes no preference and no UI.
					Log.w(tag, "Unhandled purchase product " + purchaseProduct);
				}
				Log.d("PurchaseActivity", "Purchase finished: " + result + ", purchase: " + purchaseProduct);
			}

		}

        // Logs the purchase event and sends one analytics transaction with zero tax and shipping;
        // any exception, such as a missing tracker, is logged at verbose level and dropped.
        private void track7DayTransaction(String transId, String product) {
            try {
                TrackingUtils.logPurchaseEvent(PurchaseActivity.this, product);
                Tracker t = ((PLApplication) getApplication()).getDefaultTracker();
                HitBuilders.TransactionBuilder myTrans = new HitBuilders.TransactionBuilder();
                myTrans.setTransactionId(transId);
                myTrans.setAffiliation("In-App Store");
                myTrans.setTax(0d);
                myTrans.setShipping(0d);
                t.send(myTrans.build());
                
                Map<String, String> paramPairs = new HashMap<String, String>();
                paramPairs.put("ID", transId);
            } catch (Exception ex) {
                Log.v(tag, "Failed to track transaction: " + ex.getMessage());
            }
        }

		// Stores the billing-method choice, launches the purchase, then enables the buttons on the
		// UI thread.
		@Override
		public void onGooglePlaySelected(String product) {
			// record that the user selected to checkout with google play
			SessionStore.putBoolToPrefs(PurchaseActivity.this, "selectedBillingMethod", true);

			// launch the purchase screen now.
			toPurchaseScreen();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setDisableAllButtons(true);
				}
			});

		}

		// A dismissed purchase sends the user to the downsell screen, which also finishes this
		// activity.
		@Override
		public void onDismissed(int requestCode, String product) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setDisableAllButtons(true);
				}
			});
			Log.i(tag, "On dismissed, changing to downsell");
			goToDownsellActivity();
		}
	};

	/**
	 * Does nothing but log when billing has not finished initializing; otherwise its result
	 * returns under RC_REQUEST_YEARLY_SUBSCRIPTION.
	 */
	public void purchaseYearlySubscription() {
		if (_billingAPI == null || !_billingAPI.isInitialized()) {
			Log.e(tag, "Billing api not initialized");
		} else {
			_billingAPI.initiateSubscriptionPurchase(this, "subscription_yr_1",
					RC_REQUEST_YEARLY_SUBSCRIPTION, mPurchaseFinishedListener);
		}

	}

	private MobileAppTracker mobileAppTracker;

	@Override
	protected void onStart() {
		super.onStart();

		// Sends one screen-view hit on every start, including returns from other activities.
		Tracker t = ((PLApplication) getApplication()).getDefaultTracker();
		t.setScreenName("Post-Scan Purchase Activity");
		t.send(new HitBuilders.ScreenViewBuilder().build());

	}

	/** used for 50/50 testing of which view / path to put the user into */
	private Random random = new Random();

	/**
	 * Returns 1 or 2 with equal chance, matching the two layout variants.
	 */
	private int next() {
		return random.nextBoolean() ? 1 : 2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mobileAppTracker = MobileAppTracker.getInstance();

		// The variant is drawn only while the preference is unset, so later launches keep showing
		// the same layout.
		if (!SessionStore.isPreferenceSet(this, "viewthreatPath")) {
			int path = next();
			SessionStore.putIntToPrefs(this, "viewthreatPath", path);
		}

		if (SessionStore.getIntFromPrefs(this, "viewthreatPath") == 1) {
			setContentView(R.layout.activity_purchase1);
		} else {
			setContentView(R.layout.activity_purchase2);
		}

		// Callers pass SHOW_DIALOG to open the scan prompt over this screen.
		boolean showAlertDialog = getIntent().getBooleanExtra("SHOW_DIALOG", false);

		if (showAlertDialog) {
			// Show alert dialog
			MyAlertDialogFragment dialog = MyAlertDialogFragment.newInstance(
					"Would you like to scan your phone now?", "", false);
			dialog.show(getSupportFragmentManager(), "DIALOG_SCAN");
		}

		// Both layouts must define all of these ids, since later code uses the views without null
		// checks except in setDisableAllButtons.
		vViewThreatsBtn = findViewById(R.id.button);

		mBtnHigh = (ImageButton) findViewById(R.id.button_high);
		mBtnMed = (ImageButton) findViewById(R.id.button_med);
		mBtnLow = (ImageButton) findViewById(R.id.button_low);

		mTextHigh = (TextView) findViewById(R.id.text_high);
		mTextMed = (TextView) findViewById(R.id.text_med);
		mTextLow = (TextView) findViewById(R.id.text_low);
		count = (TextView) findViewById(R.id.tvCount);
		countVir = (TextView) findViewById(R.id.tvCountVir);
		ObjectStore oStore = new ObjectStore(this);

		// One stored object gives "1 VIRUS DETECTED!", three give "3 VIRUSES DETECTED!"; with
		// none, the view keeps its layout state.
		List<Virus> myObjects = oStore.getMyObjects();
		if (myObjects != null && !myObjects.isEmpty()) {
			countVir.setVisibility(View.VISIBLE);
			StringBuilder objectsToString = new StringBuilder();
			if (myObjects.size() > 1) {
				StringBuilder tempStr = new StringBuilder();
				tempStr.append("%d VIRUSES DETECTED!");

				objectsToString.append(String.format(tempStr.toString(), myObjects.size()));
			} else {
				StringBuilder tempStr = new StringBuilder();
				tempStr.append("%d VIRUS DETECTED!");

				objectsToString.append(String.format(tempStr.toString(), myObjects.size()));
			}
			countVir.setText(objectsToString.toString());
		}
		
		TextView viewById = (TextView) findViewById(R.id.atrisk1);

		// Schedule local notifications after install:

		LocalNotificationScheduler pns = new LocalNotificationScheduler(this);
		// Each flag is set before its notification is scheduled, so each interval is scheduled
		// once as long as the preferences persist.
		boolean finter = PLApplication.getBoolFromPrefs("FIRST_INTERVAL");
		if (!finter) {
			PLApplication.putBoolToPrefs("FIRST_INTERVAL", true);
			// 15 * 60 * 1000 is 900000 ms, fifteen minutes; the next interval is 3600000 ms, one
			// hour.
			pns.addSingleAfterInstall(15 * 60 * 1000);
		}
		boolean sinter = PLApplication.getBoolFromPrefs("SECOND_INTERVAL");
		if (!sinter) {
			PLApplication.putBoolToPrefs("SECOND_INTERVAL", true);
			pns.addSingleAfterInstall(60 * 60 * 1000);
		}
		boolean thinter = PLApplication.getBoolFromPrefs("THIRD_INTERVAL");
		if (!thinter) {
			PLApplication.putBoolToPrefs("THIRD_INTERVAL", true);
			pns.addSingleAtTime(9);
			pns.addPeriodicAtTime(9);
		}

		try {

			// Runs on the UI thread once billing reports back, so the owned-upgrade check is
			// applied to the screen.
			Runnable upatePurchasesRunnable = new Runnable() {
				@Override
				public void run() {
					updateUi();
					setWaitScreen(false);
				}
			};

			initHelper(_billingAPI, upatePurchasesRunnable );
			
			initHelper( _billingAPI, null );
			
		} catch (IllegalStateException ex) {
			Log.e(PurchaseActivity.class.getSimpleName(), ex.toString());
		}

	}

	/**
	 * Handy method to init the billing  
	 * runnable will be called after setup completes 
	 * @param r
	 * @throws IllegalStateException
	 */
	private void initHelper(IBillingAPI api, final Runnable r) throws IllegalStateException {
		// The listener's result is used without a null check.
		api.initializeAsync(PurchaseActivity.this, new IBillingAPI.OnInitializedListener() {
			@Override
			public void onInitialized(IBillingAPI.Result result, List<String> products) {
				Log.v(tag, "BillingApi onInitialized() result code: " + result.getCode() + " msg "
						+ result.getMessage());
				// A successful setup with no owned products runs r and returns before the upgrade
				// check, leaving mIsHaveUpgrade unchanged.
				if (result.isSuccess()) {
					if (products == null) {
						Log.v(tag, "no products owned yet...");
						if (r != null) {
							runOnUiThread(r);
						}

						return;
					}

					Log.i(tag, "Owns products: ");
					for (String p : products) {
						Log.i(tag, "product: " + p);
					}

					// Each pass overwrites mIsHaveUpgrade and the loop stops at the first owned
					// code, so it ends true if any upgrade SKU is owned and false otherwise; an
					// empty SKU list leaves it unchanged.
					for (String upgradeProductCode : PLApplication.SKU_UPGRADES) {
						mIsHaveUpgrade = products.contains(upgradeProductCode);
						Log.v(tag, "Checking product code: " + upgradeProductCode);
						if (mIsHaveUpgrade) {
							Log.w(tag, "Have a google play upgrade purchase: " + upgradeProductCode);
							break;
						}
					}
					
				} else {
					Log.w(tag, "BillingApi failed to initialize");
				}

				// r runs whether setup succeeded or failed.
				if (r != null) {
					runOnUiThread(r);
				}
			}
		});
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		if (_billingAPI != null && _billingAPI.isInitialized()) {
			_billingAPI.handleActivityPostResume(this);
		}
	}

	/**
	 * count shows the summed permission threats and countVir the stored virus count.
	 */
	private TextView count;
	private TextView countVir;

	/** text view for high threats */
	private TextView mTextHigh;
	/** text view for med threats */
	private TextView mTextMed;
	/** text view for low threats */
	private TextView mTextLow;

	private ImageButton mBtnHigh;
	private ImageButton mBtnMed;
	private ImageButton mBtnLow;

	private View vViewThreatsBtn;

	/**
	 * Clearing the fields first hides stale numbers while a rescan runs.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mTextHigh.setText("");
		mTextMed.setText("");
		mTextLow.setText("");

		count.setText("");
		try {
			PermissionParser parser = new PermissionParser();
			InputStream in = getResources().openRawResource(R.raw.permission);
			// Reloaded on every resume; if parsing throws, mEntries keeps whatever it held before.
			mEntries = (ArrayList<PermissionParser.Entry>) parser.parse(in);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Only when all three threat-app sets are empty is a rescan started; its onPostExecute
		// fills the fields later.
		if (PrivacyThreats.dThreatApps.size() == 0 && PrivacyThreats.mThreatApps.size() == 0
				&& PrivacyThreats.lThreatApps.size() == 0) {
			List<PackageInfo> appinstall = getPackageManager().getInstalledPackages(
					PackageManager.GET_PERMISSIONS);
			mScanTask = new ReScanTask(this);
			mScanTask.execute(appinstall);
		} else {
			fillPermsTextFields();
		}

		// Enables the buttons even while a rescan is still running.
		setDisableAllButtons(true);

	}

	/**
	 * Fills the counts when the scan ends; onPostExecute runs on the UI thread, and any exception
	 * from filling is printed and swallowed.
	 */
	public class ReScanTask extends ScanAsyncTask {

		public ReScanTask(Context cxt) {
			super(cxt);
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				fillPermsTextFields();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/** Permissions of each threat level */
	static final String[] badPermissions = PLUtils.getDangerousPermissions();
	/**
	 * Loaded once when the class loads and shared by all instances.
	 */
	static final String[] moderatePermissions = PLUtils.getModeratePermissions();
	static final String[] lowPermissions = PLUtils.getLowPermissions();
	/** count of bad permissions */
	private int bad;
	/** count of moderate permissions */
	private int mad;
	/** count of low permissions */
	private int low;
	/**
	 * Kept so onPause can cancel a scan that is still running.
	 */
	private AsyncTask<List<PackageInfo>, Void, Void> mScanTask;

	/**
	 * Finish filling out the text fields, including figuring out the actual
	 * exact permissions requested. Sets the total count of permission requests for
	 * the main count view.
	 */
	private void fillPermsTextFields() {
		// These calls append to the PrivacyThreats lists, which onPause clears, so a later resume
		// rebuilds them from the package-name sets.
		getItemsForList(PrivacyThreats.dThreatApps, PrivacyThreats.Dapps);
		getItemsForList(PrivacyThreats.mThreatApps, PrivacyThreats.Mapps);
		getItemsForList(PrivacyThreats.lThreatApps, PrivacyThreats.Lapps);
		mTextHigh.setText("");
		mTextMed.setText("");
		mTextLow.setText("");
		bad = updateUiByType(PrivacyThreats.Dapps, badPermissions);
		mad = updateUiByType(PrivacyThreats.Mapps, moderatePermissions);
		low = updateUiByType(PrivacyThreats.Lapps, lowPermissions);
		// With bad 2, mad 1 and low 0, the text is "3 " plus the th_found string.
		count.setText(bad + mad + low + " " + getString(R.string.th_found));

		Spannable span = new SpannableString(count.getText());
		// indexOf(" ") finds the end of the number, so for "3 …" the span covers only the
		// character at index 0, enlarging the count 1.5 times.
		span.setSpan(new RelativeSizeSpan(1.5f), 0, count.getText().toString().indexOf(" "),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		count.setText(span);
		mTextHigh.setText(String.valueOf(bad));
		mTextMed.setText(String.valueOf(mad));
		mTextLow.setText(String.valueOf(low));
	}

	/**
	 * Fills out the {@link PLThreatItem} data structure for each package in
	 * the newApps list.
	 * 
	 * @param apps
	 *        string names of packages
	 * 
	 * @param newApps
	 *        List to populate with info about each app.
	 */
	private void getItemsForList(Set<String> apps, List<PLThreatItem> newApps) {
		// Packages that can no longer be found are printed and skipped, so the list holds only
		// installed apps.
		for (String pck : apps) {
			PackageInfo appPackageInfo;
			try {
				appPackageInfo = getPackageManager()
						.getPackageInfo(pck, PackageManager.GET_PERMISSIONS);
				newApps.add(new PLThreatItem(appPackageInfo, 3));
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}

	private ArrayList<PermissionParser.Entry> mEntries;

	/**
	 * Counts distinct permissions of one level rather than apps: a permission requested by two
	 * apps is counted once, and it counts only when its name contains the title of a parsed
	 * permission entry.
	 */
	private int updateUiByType(List<PLThreatItem> apps, String[] perm) {
		int countOfThreatsPerGroup = 0;
		HashMap<String, Integer> testMap = new HashMap<String, Integer>();
		String[] mExcludedApps = PLUtils.getExcludedApps();

		for (PLThreatItem item : apps) {
			// Apps requesting nothing, the excluded package list and system apps add nothing.
			if (item.info.requestedPermissions == null) {
				continue;
			}
			// exclude application from our service
			if (Arrays.asList(mExcludedApps).contains(item.info.packageName)) {
				continue;
			}
			// exclude system application 
			if ((item.info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			for (String s : item.info.requestedPermissions) {

				for (String p : perm) {
					if (s.equals(p)) {
						// An already recorded permission breaks out of the perm loop and moves to
						// the app's next requested permission.
						if (testMap.containsKey(s)) {
							break;
						} else {
							testMap.put(s, 1);
						}
					}
				}
			}
		}

		// Every value is 1, so the total equals the number of recorded permissions that match an
		// entry title.
		Iterator<Map.Entry<String, Integer>> it = testMap.entrySet().iterator();
		while (it.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry pairs = (Map.Entry) it.next();
			for (PermissionParser.Entry pair : mEntries) {
				String name = (String) pairs.getKey();
				boolean contains = name.contains(pair.title);
				if (contains) {
					countOfThreatsPerGroup += (Integer) pairs.getValue();
					break;
				}
			}
			// Removing through the iterator empties the map as it goes without breaking the loop.
			it.remove(); // avoids a ConcurrentModificationException
		}

		return countOfThreatsPerGroup;
	}

	/**
	 * The flag goes straight to setEnabled, so false disables and true enables; exceptions, such
	 * as views not yet found, are printed and ignored.
	 */
	private void setDisableAllButtons(boolean state) {
		try {
			vViewThreatsBtn.setEnabled(state);

			mBtnHigh.setEnabled(state);
			mBtnMed.setEnabled(state);
			mBtnLow.setEnabled(state);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onMediumThreatsBtnClick(View v) {
		// Disabling first blocks repeated taps; the purchase listener's callbacks enable the
		// buttons again.
		setDisableAllButtons(false);

		toPurchaseScreen();
	}

	public void onLowThreatsBtnClick(View v) {
		setDisableAllButtons(false);
		toPurchaseScreen();
	}

	public void onHighThreatsBtnClick(View v) {
		setDisableAllButtons(false);
		toPurchaseScreen();
	}

	/**
	 * Sends a checkout analytics event, then starts the first subscription purchase under
	 * RC_REQUEST.
	 */
	private void toPurchaseScreen() {
		Tracker t = ((PLApplication) getApplication()).getDefaultTracker();

		t.send(new HitBuilders.EventBuilder()
			.setCategory("purchase_category")
			.setAction("clicked_checkout")
			.setLabel("clicked_checkout")
			.setValue(1)
			.build()
		);
			
			
		Log.d("PurchaseActivity", "onPurchaseBtnClick button clicked; launching purchase flow for upgrade.");

		try {
			
			String productCode = "subscription_1_1";
			
			// Either branch leaves the product code as "subscription_1_1".
			if (PLApplication.getBoolFromPrefs("using_b_flow")) {
				productCode = "subscription_1_1";
			}

			// When billing is not initialized no purchase starts and nothing here enables the
			// buttons again.
			if (_billingAPI != null && _billingAPI.isInitialized()) {

				_billingAPI.initiateSubscriptionPurchase(this, productCode, RC_REQUEST,
						mPurchaseFinishedListener);
			}
		} catch (IllegalStateException ex) {
			// A purchase that cannot start shows its message and enables the buttons again.
			Toast.makeText(PurchaseActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
			setDisableAllButtons(true);
		}
	}

	public void onPurchaseBtnClick(View v) {

		setDisableAllButtons(false);
		toPurchaseScreen();
	}

	// We're being returned from the purchase activity:
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("PurchaseActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Billing gets the result first and super only sees results billing did not handle; while
		// billing is not initialized neither is called, and the switch below runs in every case.
		if (_billingAPI != null && _billingAPI.isInitialized()) {

			if (!_billingAPI.handleActivityResult(this, requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d("PurchaseActivity", "onActivityResult handled by IABUtil.");
			}
		}

		switch (requestCode) {
		// For the protection dialog, cancel goes to the downsell screen and OK rebuilds billing
		// and opens the purchase once setup calls back; other result codes do nothing.
		case REQUEST_CODE_PROTECTION_DIALOG:
			if (resultCode == RESULT_CANCELED) {
				goToDownsellActivity();
			} else {

				if (resultCode == RESULT_OK) {

					SessionStore.putBoolToPrefs(PurchaseActivity.this, "selectedBillingMethod", true);

					_billingAPI = Billing.createAPI(this);
					
					Runnable r = new Runnable() {
						
						@Override
						public void run() {
							Log.i(tag, "Running schedule runnable toPurchaseScreen");
							toPurchaseScreen();
						}
					};
					initHelper(_billingAPI, r);
					
					
				}
			}
			break;

		// A cancelled yearly purchase goes to the menu, since the first subscription was already
		// bought.
		case RC_REQUEST_YEARLY_SUBSCRIPTION:
			if (resultCode == RESULT_CANCELED) {
				goToNewMenuActivity();
			}

			break;
		// A cancelled first purchase goes to the downsell screen.
		case RC_REQUEST:
			if (resultCode == RESULT_CANCELED) {
				goToDownsellActivity();
			}

			break;
		}

	}

	private void goToDownsellActivity() {
		Intent intent = new Intent(this, DownSellActivity.class);
		startActivity(intent);
		// Finishing removes this screen, so back from the next screen does not return here.
		finish();
	}

	private void goToNewMenuActivity() {
		Intent i = new Intent(this, NewMenuActivity.class);
        // These extras tell NewMenuActivity it was opened from this flow rather than the splash
        // screen.
        i.putExtra("FROM_SPLASH", false);
        i.putExtra("FROM_E_ACTIVITY", true);
        
		startActivity(i);
		finish();
	}

	@Override
	public void onDestroy() {
		// Release is only called on an initialized API.
		if (_billingAPI != null && _billingAPI.isInitialized()) {
			_billingAPI.release();
		}
		super.onDestroy();
	}

	/**
	 * Updates the UI according to whether the user owns an upgrade product.
	 */
	public void updateUi() {
		updateUi(mIsHaveUpgrade);
	}

	/**
	 * Updates the UI for the given subscription state. An owned upgrade
	 * stores the subscription and goes on to the main menu.
	 * 
	 * @param isHaveUpgrade
	 */
	public void updateUi(boolean isHaveUpgrade) {

		// An owned upgrade stores a subscription count of 1 and the subscribed flag, then leaves
		// for the menu; otherwise the flag is cleared.
		if (isHaveUpgrade) {
			
			turnOffScan();
			PLApplication.putIntToPrefs("SUBSCRIPTION_COUNT", 1);
			PLApplication.putBoolToPrefs(PLConstants.SUBSCRIBED, true);
			
			goToNewMenuActivity();
			
		} else {
			PLApplication.putBoolToPrefs(PLConstants.SUBSCRIBED, false);
		}

		// Enables the buttons on both paths.
		setDisableAllButtons(true);
    }

	void setWaitScreen(boolean set) {
		// currently not implemented
	}

	/**
	 * Only writes to the error log; nothing is shown to the user.
	 */
	void complain(String message) {
		Log.e("PurchaseActivity", message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		// A null listener makes OK just dismiss the dialog.
		bld.setNeutralButton("OK", null);
		Log.d("PurchaseActivity", "Showing alert dialog: " + message);
		bld.create().show();
	}

	void saveData() {

		SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
		spe.commit();
	}

	void loadData() {

		SharedPreferences sp = getPreferences(MODE_PRIVATE);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling an unfinished scan keeps its onPostExecute from touching the fields after the
		// screen leaves the foreground.
		if (_billingAPI != null && _billingAPI.isInitialized()) {
			_billingAPI.handleActivityPause(this);
		}
		
		if ( this.mScanTask != null && mScanTask.getStatus() != AsyncTask.Status.FINISHED ) {
			// cancel an unfinished scan
			mScanTask.cancel(true);
		}
		// Only the item lists are cleared; the package-name sets stay, so the next resume refills
		// from them instead of rescanning.
		PrivacyThreats.Dapps.clear();
		PrivacyThreats.Mapps.clear();
		PrivacyThreats.Lapps.clear();
	}
	
	@Override
	public void onBackPressed() {
		
		// An unsubscribed user who presses back is flagged FREE_SUBSCRIBE and sent to the downsell
		// screen instead of leaving normally.
		boolean bool = PLApplication.getBoolFromPrefs(PLConstants.SUBSCRIBED);
		if(!bool){
			PLApplication.putBoolToPrefs("FREE_SUBSCRIBE", true);
			goToDownsellActivity();
		}else{
			super.onBackPressed();
		}
	
	}

}
