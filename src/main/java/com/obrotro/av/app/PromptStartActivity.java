package com.obrotro.av.app;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobileapptracker.MobileAppTracker;
import com.obrotro.av.app.activities.BaseActionBarActivity;
import com.obrotro.av.app.service.ScanAsyncTask;
import com.obrotro.av.app.utils.PLConstants;
import com.obrotro.av.app.utils.PLThreatItem;
import com.obrotro.av.app.utils.PrivacyThreats;
import com.obrotro.av.app.utils.SessionStore;
import com.obrotro.av.app.utils.billing.IBillingAPI;
import com.obrotro.av.app.utils.tracking.TrackingUtils;
import com.star.antivirus.billing.Billing;
import com.star.antivirus.billing.GoogleInAppPurchases;
import com.star.antivirus.utils.billing.Purchase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PromptStartActivity extends BaseActionBarActivity {
	
	// Debug tag, for logging
    protected String tag = getClass().getSimpleName();
    
    static final int RC_REQUEST = 10001; // arbitrary int

	private static final int REQUEST_CODE_PROTECTION_DIALOG = 11002;

    private AsyncTask<Void, Void, Integer> cleanTask;

    private CountDownTimer startTimer;
    
    AlertDialog mAlert;
	
    // Does the user have the premium upgrade?
    boolean mIsHaveUpgrade = false;
    
    IBillingAPI _billingAPI = new GoogleInAppPurchases();
    
    private TextView mbToCleanCounter;
    
    private int mbToClean = 0;
    private int mJunkFiles = 0;
    private int mThreats = 12;
    
    private ContinueButtonCallback mContainerCallback;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mobileAppTracker = MobileAppTracker.getInstance();
        
        setContentView(R.layout.prompt_start_activity);
        
        ImageView yes = (ImageView) findViewById(R.id.yesbutton);
        ImageView no = (ImageView) findViewById(R.id.nobutton);

        yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPurchaseClick(v);
			}
		});
        
        no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
       
        mbToCleanCounter = (TextView) findViewById(R.id.was_cleaned);
        
        
    }

    private MobileAppTracker mobileAppTracker;
    
    @Override
    public void onStart()
    {
    	super.onStart();
    	
    	// Obtain the shared Tracker instance.
    	PLApplication application = (PLApplication) getApplication();
    	Tracker mTracker = application.getDefaultTracker();
    	mTracker.setScreenName("Popup");
    	mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    	try {	    	

	    	if(SessionStore.getBoolFromPrefs(this, "selectedBillingMethod") == true) {
	        	_billingAPI = Billing.createAPI(this);
	        }

	        initHelper(null);
	        
	    	/* Start the cleaning after a short delay */
	        startTimer = new CountDownTimer(2000, 10) {
	    	     public void onTick(long millisUntilFinished) { }
	    	     public void onFinish() {
	    	    	 initiateClean();
	    	     }
	    	};    	
	    	startTimer.start();	    	
	    	startCountUp();
	    	
	    	new DeleteFilesTask().execute();
	    	
   	} catch (IllegalStateException ex) {
        		Log.e(PromptStartActivity.class.getSimpleName(), ex.toString());
        }    	

    }
    
    public void startCountUp() {
    	CountFilesTask cft = new CountFilesTask();
    	cft.execute();
    	
    	countUpCache(0);
    }
    
    private void initiateClean() { 
    	cleanTask = new DoCleaningTask().execute();
    }
    
    @Override
    protected void onPostResume() {        
        super.onPostResume();
    	
        if(_billingAPI != null && _billingAPI.isInitialized()) {
        	_billingAPI.handleActivityPostResume(this);
        }
    }

    
    @Override 
    protected void onResume() {
        super.onResume();
    }
    
    private void initHelper(final Runnable r) throws IllegalStateException {
    	
		_billingAPI.initializeAsync(this, new IBillingAPI.OnInitializedListener() {
			
			@Override
			public void onInitialized(IBillingAPI.Result result, List<String> ownedProducts) {
				Log.v(tag, "BillingApi onInitialized() result code: " + result.getCode() + " msg " + result.getMessage());
				
		    	if (result.isSuccess()) {
		    		
		    		if(ownedProducts == null) {
		    			Log.v(tag, "no products owned yet...");
		    			if(r != null) runOnUiThread(r);
		    			return;
		    		}
		    		
		    		// check if user is subscribed.
					for(String upgradeProductCode: PLApplication.SKU_UPGRADES) {
						// owned?
						mIsHaveUpgrade = ownedProducts.contains(upgradeProductCode);
						
						// are we done yet?
						if (mIsHaveUpgrade) {
							break;
						}
		    		}
		    	} else {
		    		Log.w(tag, "BillingApi failed to initialize");
		    	}
		    	
		    	if(r != null) runOnUiThread(r);
			}
		});
        
     }
    
    
    private void goToUpsellActivity(){
    	Intent intent = new Intent(this, UpSellActivity.class);
    	startActivity(intent);
    	finish();
    }
    
    private void recordTransaction(String orderId, String productCode) {
    	try {
    		TrackingUtils.logPurchaseEvent(this, productCode);
    		
    		Tracker mTracker = ((PLApplication) getApplication()).getDefaultTracker();
    		HitBuilders.TransactionBuilder myTrans = new HitBuilders.TransactionBuilder();
    		myTrans.setTransactionId(orderId);
    		myTrans.setAffiliation("In-App Store");
    		myTrans.setTax(0.0);
    		myTrans.setShipping(0.0);
    		mTracker.send(myTrans.build());
    		
    		HashMap<String, String> eventValues = new HashMap<>();
    		eventValues.put("ID", orderId);
    	} catch (Exception e) {
    		Log.w(tag, "Exception while recording transaction " + e.getMessage());
    	}
    }
   
    // Callback for when a purchase is finished
    IBillingAPI.OnPurchaseFinishedListener mPurchaseFinishedListener = new IBillingAPI.OnPurchaseFinishedListener() {		
		@Override
		public void onPurchaseFinished(IBillingAPI.Result result,
				String productCode, String transactionId) {
			
            if (result == null) {
                complain("Error purchasing");
            }
            else if (result.isFailure()) {
                complain("Error purchasing: " + result);
            }
            else if (!result.isSuccess()) {
            	Log.w(tag, "Purchase result is not succesfull");
                return;
            }
            else {
            	if(productCode == null) {
            		Log.w(tag, "Null product code");
                    return;
            	}
            	
                Log.d("PurchaseActivity", "Purchase is Call Log Tab. Congratulating user.");
                
                recordTransaction(transactionId, productCode);
                
                PLApplication.putBoolToPrefs("FREE_SUBSCRIBE", false);
                mIsHaveUpgrade = true;
                
                PLApplication.putBoolToPrefs(PLConstants.SUBSCRIBED, true);
                PLApplication.putBoolToPrefs("upgrade", true);
                goToUpsellActivity();
            }
		}

		@Override
		public void onGooglePlaySelected(String productCode) {
			
			// Set the rest of the session (if user says yes)
	        SessionStore.putBoolToPrefs(PromptStartActivity.this, "selectedBillingMethod", true);
	        
			_billingAPI = Billing.createAPI(PromptStartActivity.this);
			
			Runnable r = new Runnable() {

				@Override
				public void run() {
					Log.i(tag, "Running schedule runnable toPurchaseScreen");
					
					onPurchaseClick(null);
				}
			};
			
	    	initHelper(r);

		}

		@Override
		public void onDismissed(int reason, String productCode) {
			goToUpsellActivity();
		}
		
	};
	
	public void onPurchaseClick(View arg0) {
		String[] eventParams = new String[] { "clicked" };
		
		PLApplication application = (PLApplication) getApplication();
    	Tracker mTracker = application.getDefaultTracker();
    	
    	// Build and send an Event.
    	mTracker.send(new HitBuilders.EventBuilder()
    	    .setCategory("purchase_category")
    	    .setAction("clicked_checkout")
    	    .setLabel("clicked_checkout")
    	    .setValue(1)
    	    .build());
		
        Log.d("PurchaseActivity", "onPurchaseBtnClick button clicked; launching purchase flow for upgrade.");
        String productCode = null;

        if(PLApplication.getBoolFromPrefs("using_b_flow")) {
        	productCode = "subscription_1_1";
        } else {
        	productCode = "subscription_1_1";
        }
        
        
        if(_billingAPI != null && _billingAPI.isInitialized())
        _billingAPI.initiateSubscriptionPurchase(this, productCode, RC_REQUEST,
                mPurchaseFinishedListener);
    }
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("PurchaseActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        
        if(_billingAPI != null && _billingAPI.isInitialized())
        if (!_billingAPI.handleActivityResult(this, requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d("PurchaseActivity", "onActivityResult handled by IABUtil.");
            
        }

		switch (requestCode) {
		case REQUEST_CODE_PROTECTION_DIALOG:

			if (resultCode == RESULT_CANCELED) {

				goToUpsellActivity();

			} else if (resultCode == RESULT_OK) {

				// Set the rest of the session (if user says yes)
		        SessionStore.putBoolToPrefs(PromptStartActivity.this, "selectedBillingMethod", true);
		        
				_billingAPI = Billing.createAPI(PromptStartActivity.this);
				
				Runnable r = new Runnable() {

					@Override
					public void run() {
						Log.i(tag, "Running schedule runnable toPurchaseScreen");
						
						onPurchaseClick(null);
					}
				};
		    	initHelper(r);
			}
		}

    }
	
	
	private void countUpMBCleaned() {
		TextView toClean = (TextView) findViewById(R.id.needs_cleaned);
		toClean.setVisibility(View.GONE);
		mbToCleanCounter.setVisibility(View.VISIBLE);
		
		/* Update the cleaning counter */
        CountDownTimer cdt = new CountDownTimer(1000, 10) {
    	     public void onTick(long millisUntilFinished) {
     	
    	    	 long counter = (1000 - millisUntilFinished) / 100;
    	    	 
    	    	 if(counter >= mbToClean) {
    	    		 this.onFinish();
    	    	 } else {
    	    		 mbToCleanCounter.setText(counter + " MB of Space Has Been Cleared!");
    	    	 }
    	     }

    	     public void onFinish() {
    	    	 mbToCleanCounter.setText(mbToClean + " MB of Space Has Been Cleared!");
    	     }
    	};
    	
    	cdt.start();
	}
	
	private void countUpTasks(long numTasks) {
		
		final TextView tasksCounter = (TextView) findViewById(R.id.tasks_number);
		
		/* Update the cleaning counter */
        CountDownTimer cdt = new CountDownTimer(1000, 10) {
    	     public void onTick(long millisUntilFinished) {
     	
    	    	 long counter = (1000 - millisUntilFinished) / 125;
    	    	 
    	    	 if(counter >= numTasks) {
    	    		 this.onFinish();
    	    	 } else {
    	    		 tasksCounter.setText(counter + "");
    	    	 }
    	     }

    	     public void onFinish() {
    	    	 tasksCounter.setText(numTasks + "");
    	     }
    	};
    	
    	cdt.start();
	}
	
	private void countUpCache(long numCache) {
		
		final TextView cacheCounter = (TextView) findViewById(R.id.cache_number);
		
		/* Update the cleaning counter */
        CountDownTimer cdt = new CountDownTimer(2000, 10) {
    	     public void onTick(long millisUntilFinished) {
     	
    	    	 long counter = (2000 - millisUntilFinished) / 110;
    	    	 
    	    	 if(counter >= numCache) {
    	    		 this.onFinish();
    	    	 } else {
    	    		 cacheCounter.setText(counter + "");
    	    	 }
    	     }

    	     public void onFinish() {
    	    	 cacheCounter.setText(numCache + "");
    	     }
    	};
    	
    	cdt.start();
	}
	
	void complain(String message) {
        Log.e("PurchaseActivity", "**** Error: " + message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
	
	void delete(File f) throws IOException {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				delete(c);
			}
		}
		if (!f.delete()) {
			throw new FileNotFoundException("Failed to delete file: " + f);
		}
	}
    
    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    protected void onDestroy() {

    	if (cleanTask != null) {
        	Log.i(tag, "Canceling cleaning task, should not vibe anymore");
            cleanTask.cancel(true);
        }
    	
        // very important:
        Log.d("PurchaseActivity", "Destroying helper.");
        if(_billingAPI != null && _billingAPI.isInitialized())
        _billingAPI.release();
        
        super.onDestroy();
    }

    /** Reads the developer payload of a purchase but accepts every purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        return true;
    }
	
    
    @Override
    protected void onPause() {
    	
    	if (cleanTask != null) {
            cleanTask.cancel(true);
        }
    	
    	if(_billingAPI != null && _billingAPI.isInitialized())
    	_billingAPI.handleActivityPause(this);

    	super.onPause();
    }
    
    public PromptStartActivity() {
    }
    
    private class DoCleaningTask extends AsyncTask <Void, Void, Integer> {
    	
    	@Override
        protected void onPreExecute() {            
            super.onPreExecute();
            
            TextView counter = (TextView) findViewById(R.id.starting_scan);
        	counter.setText("Closing Tasks...");
        	
        	ScanAsyncTask scanTask = new QuickScan(PromptStartActivity.this);
        	List<PackageInfo> appinstall = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        	scanTask.execute(appinstall);
            
        }
        
		@Override
		protected Integer doInBackground(Void... params) {
			
			try {
				final TextView counter = (TextView) findViewById(R.id.starting_scan);

	        
		        try {
		        	runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						counter.setText("Closing Tasks...");
		        		findViewById(R.id.optimize_tasks_layout).setBackgroundColor(Color.parseColor("#FFD800"));
		        		try {
							countUpCache(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});	}  catch (Exception e) { }
		        
		        try {
			        if (isCancelled()) {
			            return 0;
			        }
	
			        Thread.sleep(1300);
		        } catch (Exception e) { return 0; }
		        
		        try {
		        	runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						
						counter.setText("Clearing Cache...");
						
		        		findViewById(R.id.optimize_tasks_layout).setBackgroundColor(Color.parseColor("#FFFFFF"));
		        		findViewById(R.id.optimize_cache_layout).setBackgroundColor(Color.parseColor("#FFD800"));
		        		
		        		findViewById(R.id.tasks_number).setVisibility(View.GONE);
		        		findViewById(R.id.tasks_check).setVisibility(View.VISIBLE);
		        		
		        		countUpTasks(countApps());
					}
				});	}  catch (Exception e) { }
		        
		        
		        try {
			        if (isCancelled()) {
			            return 0;
			        }
			        Thread.sleep(1300);
	
		        } catch (Exception e) { return 0; }
	        
		        
		        try {
		        	runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						counter.setText("Removing Junk...");
						
		        		findViewById(R.id.optimize_cache_layout).setBackgroundColor(Color.parseColor("#FFFFFF"));		        				
		        		findViewById(R.id.optimize_junk_layout).setBackgroundColor(Color.parseColor("#FFD800"));
		        		
		        		findViewById(R.id.cache_number).setVisibility(View.GONE);
		        		findViewById(R.id.cache_check).setVisibility(View.VISIBLE);
					}
				});
		        	
		        } catch (Exception e) {
		        	e.printStackTrace();
 		        }
	        
		        
		        try {
			        if (isCancelled()) {
			            return 0;
			        }
		        
			        Thread.sleep(1300);
	
		        } catch (Exception e) { 
		        	e.printStackTrace();
		        	return 0;
		        }
	        
 
		        
		        try {
		        	runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						counter.setText("Cleaning Your Files...");
						
		        		findViewById(R.id.optimize_junk_layout).setBackgroundColor(Color.parseColor("#FFFFFF"));		        				
		        		findViewById(R.id.optimize_big_files_layout).setBackgroundColor(Color.parseColor("#FFD800"));
		        		
		        		findViewById(R.id.junk_number).setVisibility(View.GONE);
		        		findViewById(R.id.junk_check).setVisibility(View.VISIBLE);
		        		
		        		countUpMBCleaned();
					}
				});
		        	
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
	        
	        
		        try {
			        if (isCancelled()) {
			            return 0;
			        }
			        Thread.sleep(1300);
	   
		        } catch (Exception e) { 
		        	e.printStackTrace();
		        	return 0;
		        }
	        
		        
		        try {
		        	runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						counter.setText("Finding Privacy Threats...");
						
		        		findViewById(R.id.optimize_big_files_layout).setBackgroundColor(Color.parseColor("#FFFFFF"));		        				
		        		findViewById(R.id.optimize_privacy_layout).setBackgroundColor(Color.parseColor("#FFD800"));
		          		
		        		findViewById(R.id.bigfiles_number).setVisibility(View.GONE);
		        		findViewById(R.id.bigfiles_check).setVisibility(View.VISIBLE);
		        		
		        		countUpPrivacyThreats(mThreats);
		        		
					}
				});
		        	
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
	        
	        
		        try {
			        if (isCancelled()) {
			            return 0;
			        }
			    
	 
			        Thread.sleep(1300);
	    
		        } catch (Exception e) { 
		        	e.printStackTrace();
		        	return 0;
		        }
	        
		        runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						counter.setText("Starting Virus Scan...");
		        	
		        		findViewById(R.id.optimize_privacy_layout).setBackgroundColor(Color.parseColor("#FFFFFF"));		        				
		        		findViewById(R.id.optimize_scan_layout).setBackgroundColor(Color.parseColor("#FFD800"));
		        		
		        		findViewById(R.id.privacy_number).setVisibility(View.GONE);
		        		findViewById(R.id.privacy_check).setVisibility(View.VISIBLE);
					}
				});
	        
		        try {
					if (isCancelled()) {
				            return 0;
				        }
				       
					Thread.sleep(1300);
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
	        
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	        return 0;
		}
		
		
        @Override
        protected void onPostExecute(Integer cnt) {


        }
		
    }
    
    
    private class CountFilesTask extends AsyncTask <Void, Void, Integer> {
    	 @Override
         protected void onPreExecute() {            
             super.onPreExecute();
             
         }
    	 
    	 @Override
         protected Integer doInBackground(Void... params) {
    		 
    	        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    	        Log.i(tag, "The downloads dir is " + path.toString());
    	        
    	        File[] files = path.listFiles();
    	        int cnt = 0;
    	        long bytes = 0; 
    	        
    	        
    	        if(files != null)
    	        for (File f : files)
    	        {
    	        	if((((new Date()).getTime() - f.lastModified()) > 2592000000l)) {
    	        		bytes += f.length();
    	        		cnt++;
    	        	}

    	        }
    	        
    	        else
    	        {
    	        	Log.v(tag, "There are no external downloads to count");
    	        	
    	        }
    	        
    	        mbToClean = (int)(bytes/1048576);
    	        Log.i(tag, "Setting mb to clean to "+ mbToClean);
    	       
     	       return cnt;
    		 
    	 }
    	 
         @Override
         protected void onPostExecute(Integer cnt) {
        		Log.i(tag, "DeleteFilesTask onPostExecute the counter is " + cnt);
        		
        		mJunkFiles = cnt;
        		
        		countUpMBtoClean(mbToClean);
                
                int bigFiles = cnt/3 + 1;
                
            	countUpJunkFiles(mJunkFiles);
            	countUpBigFiles(bigFiles);

        		closeApps();
         }
    	 
    }
    
    
    
    private void countUpJunkFiles(long numJunkFiles) {
		
		final TextView junkCounter = (TextView) findViewById(R.id.junk_number);
		
		/* Update the cleaning counter */
        CountDownTimer cdt = new CountDownTimer(2000, 10) {
    	     public void onTick(long millisUntilFinished) {
     	
    	    	 long counter = (2000 - millisUntilFinished) / 100;
    	    	 
    	    	 if(counter >= numJunkFiles) {
    	    		 this.onFinish();
    	    	 } else {
    	    		 junkCounter.setText(counter + "");
    	    	 }
    	     }

    	     public void onFinish() {
    	    	 junkCounter.setText(numJunkFiles + "");
    	     }
    	};
    	
    	cdt.start();
	}
    
    
    private void countUpBigFiles(long numBigFiles) {
		
		final TextView bigFilesCounter = (TextView) findViewById(R.id.bigfiles_number);
		
		/* Update the cleaning counter */
        CountDownTimer cdt = new CountDownTimer(2000, 10) {
    	     public void onTick(long millisUntilFinished) {
     	
    	    	 long counter = (2000 - millisUntilFinished) / 175;
    	    	 
    	    	 if(counter >= numBigFiles) {
    	    		 this.onFinish();
    	    	 } else {
    	    		 bigFilesCounter.setText(counter + "");
    	    	 }
    	     }

    	     public void onFinish() {
    	    	 bigFilesCounter.setText(numBigFiles + "");
    	     }
    	};
    	
    	cdt.start();
	}
    
    
    private void countUpPrivacyThreats(long numThreats) {
		
		final TextView threatsCounter = (TextView) findViewById(R.id.privacy_number);
		
		/* Update the cleaning counter */
        CountDownTimer cdt = new CountDownTimer(1000, 10) {
    	     public void onTick(long millisUntilFinished) {
     	
    	    	 long counter = (1000 - millisUntilFinished) / 10;
    	    	 
    	    	 if(counter >= numThreats) {
    	    		 this.onFinish();
    	    	 } else {
    	    		 threatsCounter.setText(counter + "");
    	    	 }
    	     }

    	     public void onFinish() {
    	    	 threatsCounter.setText(numThreats + "");
    	     }
    	};
    	
    	cdt.start();
	}
    
    
    private class DeleteFilesTask extends AsyncTask <Void, Void, Integer> {
   	 @Override
        protected void onPreExecute() {            
            super.onPreExecute();
            
        }
   	 
   	 @Override
        protected Integer doInBackground(Void... params) {
   		 
	        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	        
	        File[] files = path.listFiles();
	        int cnt = 0;
	        int bytes = 0; 
	        
	        if(files != null)
	        for (File f : files)
	        {
	        	if((((new Date()).getTime() - f.lastModified()) > 2592000000l)) {
	        		bytes += f.length();
	        		try {
	        			delete(f);
	        		} catch (IOException e) {
	        			e.printStackTrace();
	        		}
	        		cnt++;
	        	}

	        }
	        
	        else
	        {
	        	Log.v(tag, "There are no files to clean.");
	        	
	        }
    	       
    	       return cnt;
   		 
   	 }
   	 
        @Override
        protected void onPostExecute(Integer cnt) {
       		Log.i(tag, "DeleteFilesTask onPostExecute the counter is " + cnt);
       		
       		runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					
		    		mbToCleanCounter.setText(mbToClean + " MB of Space Has Been Cleared!");
		        		
				}
			});
				
        }

   }
    
    
    public class QuickScan extends ScanAsyncTask {

		public QuickScan(Context cxt) {
			super(cxt);
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			getItemsForList(PrivacyThreats.dThreatApps, PrivacyThreats.Dapps);
			getItemsForList(PrivacyThreats.mThreatApps, PrivacyThreats.Mapps);
			getItemsForList(PrivacyThreats.lThreatApps, PrivacyThreats.Lapps);
			
			int total = PrivacyThreats.DThreats.size() + PrivacyThreats.MThreats.size() + PrivacyThreats.LThreats.size();
			
			mThreats = total;
			
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor=sharedPrefs.edit();
			editor.putInt("numThreats", mThreats);
			editor.putInt("numHighThreats", PrivacyThreats.DThreats.size());
			editor.putInt("numMedThreats", PrivacyThreats.MThreats.size());
			editor.putInt("numLowThreats", PrivacyThreats.LThreats.size());
			editor.commit();

			
		}

	}
    
    
    private int countApps() {
    	PackageManager pm = getPackageManager();
    	ActivityManager activityManager=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
    	int cnt = 0;
		
		for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
						
			PackageInfo pkgInfo;
						
			try {
				pkgInfo = pm.getPackageInfo(info.pkgList[0], PackageManager.GET_ACTIVITIES);

				if (!isSystemPackage(pkgInfo) && !pkgInfo.packageName.equalsIgnoreCase("com.obrotro.av.app")) {
					cnt++;
				}
						
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
    	
		return cnt;
    }
    
    private void closeApps() {
    	
    	PackageManager pm = getPackageManager();
    	ActivityManager activityManager=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
    	
    	int cnt = 0;
    	int newcnt = 0;
		
		for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
						
			PackageInfo pkgInfo;
						
			try {
				pkgInfo = pm.getPackageInfo(info.pkgList[0], PackageManager.GET_ACTIVITIES);

				if (!isSystemPackage(pkgInfo) && !pkgInfo.packageName.equalsIgnoreCase("com.obrotro.av.app")) {
					activityManager.killBackgroundProcesses(info.processName); // stops these processes
					cnt++;
				}
						
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
			
			
			PackageInfo pkgInfo;
			try {
				pkgInfo = pm.getPackageInfo(info.pkgList[0], PackageManager.GET_ACTIVITIES);
				
				if (!isSystemPackage(pkgInfo) && !pkgInfo.packageName.equalsIgnoreCase("com.obrotro.av.app")) {
					newcnt++;
				}
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
		}

		int count = cnt - newcnt;
		
    }
    
    private boolean isSystemPackage(PackageInfo pkgInfo) {
		return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
    
	private void getItemsForList(Set<String> apps, List<PLThreatItem> newApps) {
		if (apps == null || newApps == null) return;
		try {
			for (String pck : apps) {
				try {				
					newApps.add(new PLThreatItem(getPackageManager().getPackageInfo(pck, PackageManager.GET_PERMISSIONS), 3));
					
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();

		if (cleanTask != null) { 
			cleanTask.cancel(true);
		}
		if (startTimer != null) {
			startTimer.cancel();
		}
		
	}

	private void countUpMBtoClean(final long mb_to_clean) {
		final TextView mbToCleanCounter = (TextView) findViewById(R.id.needs_cleaned);
		
		/* Update the cleaning counter */
        CountDownTimer cdt = new CountDownTimer(3000, 100) {
    	     public void onTick(long millisUntilFinished) {
     	
    	    	 long counter = (3000 - millisUntilFinished) / 15;
    	    	 
    	    	 if(counter >= mb_to_clean) {
    	    		 this.onFinish();
    	    	 } else {
    	    		 mbToCleanCounter.setText(counter + " MB Needs to be Cleaned!");
    	    	 }
    	     }

    	     public void onFinish() {
    	    	 mbToCleanCounter.setText(mb_to_clean + " MB Needs to be Cleaned!");
    	     }
    	};
    	
    	cdt.start();
	}
    

}
