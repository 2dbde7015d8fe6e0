package com.obrotro.av.app;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobileapptracker.MobileAppTracker;
import com.obrotro.av.app.activities.BaseRegularActivity;
import com.obrotro.av.app.service.ScanAsyncTask;
import com.obrotro.av.app.utils.PLThreatItem;
import com.obrotro.av.app.utils.PrivacyThreats;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Onboarding screen 4B. Five seconds after start it runs a fixed sequence of stages, about 2.5
 * seconds each, then shows a dialog and moves on to SplashActivity.
 */
public class Welcome4ActivityB extends BaseRegularActivity {

	private int mbToClean = 0;
	private int mJunkFiles = 0;
	/**
	 * Starts at 12 and stays there until QuickScan finishes. The privacy stage shows whatever
	 * value is current when it runs.
	 */
	private int mThreats = 12;
	
	AlertDialog mAlert;
	private ContinueButtonCallback mContainerCallback;
	private MobileAppTracker mobileAppTracker = null;
	private CountDownTimer mStartTimer;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mobileAppTracker = MobileAppTracker.getInstance();
		setContentView(R.layout.activity_warning_b4);
	}


	@Override
	public void onStart() { 
		super.onStart();

        Tracker t = ((PLApplication)getApplication()).getDefaultTracker();
        t.setScreenName("Intro 4B");
        t.send(new HitBuilders.ScreenViewBuilder().build());
		
		// The sequence runs once per screen: a later onStart (the user coming back) leaves it going.
		if (mStartTimer != null) {
			return;
		}
		// The timer is cancelled at onDestroy, so it does not fire on a closed screen.
		mStartTimer = new CountDownTimer(5000, 10) { // adjust the milli seconds here
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				initiateClean();
			}
		}.start();

		ImageButton imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
		ImageButton imageButton2 = (ImageButton) findViewById(R.id.imageButton2);

		imageButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		imageButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		
		ImageView iv = (ImageView)findViewById(R.id.imageView);
		iv.setImageResource(R.drawable.indicator_third);	

		// CountFilesTask and the other background tasks here share the default AsyncTask executor,
		// so they run in the order they were started.
		startCountUp();
		
		new DeleteFilesTask().execute();
		
	}

	@Override
	protected void onDestroy() {
		if (mStartTimer != null) {
			mStartTimer.cancel();
		}
		super.onDestroy();
	}

	public void startCountUp() {
		CountFilesTask cft = new CountFilesTask();
		cft.execute();
		
		// now set default fixes
		countUpCache(0);
	}


	private void initiateClean() {
		ImageButton imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
		ImageButton imageButton2 = (ImageButton) findViewById(R.id.imageButton2);

		imageButton1.setVisibility(View.GONE);
		imageButton2.setVisibility(View.GONE);

		new DoCleaningTask().execute();
	}

	/**
	 * Navigates after 10 seconds only if the dialog is still showing. If Continue was already
	 * pressed, the dialog is gone, so SplashActivity is not started twice.
	 */
	private void countdownToScan() {
		new CountDownTimer(10000, 10) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				if( mAlert != null && mAlert.isShowing() ) {
					try {
						mAlert.dismiss(); 
						Intent intent = new Intent(Welcome4ActivityB.this, SplashActivity.class);
						startActivity(intent);
						finish();
					} catch( Exception e ) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	private void countUpMBCleaned(final long mb_to_clean) {
		final TextView mbToCleanCounter = (TextView) findViewById(R.id.was_cleaned);
		TextView toClean = (TextView) findViewById(R.id.needs_cleaned);  
		
		toClean.setVisibility(View.GONE);
		mbToCleanCounter.setVisibility(View.VISIBLE);

		// Calling onFinish from onTick does not stop the timer. Later ticks write the final text
		// again, and the timer's own onFinish still runs.
		new CountDownTimer(2000, 10) {
			 
			public void onTick(long millisUntilFinished) {
				// Goes up one unit every 100 ms, so it reaches at most about 20 in 2 s. A larger
				// target jumps straight to its final value in onFinish.
				long count = (2000 - millisUntilFinished) / 100;
				if( count >= mb_to_clean ) {
					this.onFinish();
				} else {
					mbToCleanCounter.setText(count + " MB of Space Has Been Cleared!");
				}
			}

			public void onFinish() {
				mbToCleanCounter.setText(mb_to_clean + " MB of Space Has Been Cleared!");
			}
		}.start();
	
	}
	
	private void countUpTasks(final long numTasks) 
	{
		final TextView tasksCounter = (TextView) findViewById(R.id.tasks_number);

		new CountDownTimer(1000, 10) {

			public void onTick(long millisUntilFinished) {
				// One unit per 125 ms, so at most about 8 within 1 s.
				long count = (1000 - millisUntilFinished) / 125;
				if (count >= numTasks) {
					this.onFinish();
				} else {
					tasksCounter.setText("" + count);
				}
			}
			public void onFinish() {
				tasksCounter.setText("" + numTasks);
			}
		}.start();
	}
		
	private void countUpCache(long numCache) {
		final TextView cacheCounter = (TextView) findViewById(R.id.cache_number);
		
		new CountDownTimer(3000, 10) {
				 
				public void onTick(long millisUntilFinished) {
					// One unit per 110 ms, so at most about 27 within 3 s. A target of 0 shows 0
					// on the first tick.
					long count = (3000 - millisUntilFinished) / 110;
					if( count >= numCache ) {
						this.onFinish();
					} else {
						cacheCounter.setText("" + count);
					}
				}

				public void onFinish() {
					cacheCounter.setText("" + numCache);
				}
			}.start();
	}
	
	private void countUpJunkFiles(long numJunkFiles) {
		final TextView junkCounter = (TextView) findViewById(R.id.junk_number);
		
		new CountDownTimer(3000, 10) {
				 
				public void onTick(long millisUntilFinished) {
					// One unit per 100 ms, so at most about 30 within 3 s.
					long count = (3000 - millisUntilFinished) / 100;
					if( count >= numJunkFiles ) {
						this.onFinish();
					} else {
						junkCounter.setText("" + count);
					}
				}

				public void onFinish() {
					junkCounter.setText("" + numJunkFiles);
				}
			}.start();
	}
	
	private void countUpBigFiles(long numBigFiles) {
		final TextView bigFilesCounter = (TextView) findViewById(R.id.bigfiles_number);
		
		new CountDownTimer(3000, 10) {
				 
				public void onTick(long millisUntilFinished) {
					// One unit per 175 ms, so at most about 17 within 3 s.
					long count = (3000 - millisUntilFinished) / 175;
					if( count >= numBigFiles ) {
						this.onFinish();
					} else {
						bigFilesCounter.setText("" + count);
					}
				}

				public void onFinish() {
					bigFilesCounter.setText("" + numBigFiles);
				}
			}.start();
	}
	
	private void countUpPrivacyThreats(long numThreats) {
		final TextView threatsCounter = (TextView) findViewById(R.id.privacy_number);
		
		new CountDownTimer(1000, 10) {
				 
				public void onTick(long millisUntilFinished) {
					// One unit per 10 ms, so up to 100 within 1 s.
					long count = (1000 - millisUntilFinished) / 10;
					if( count >= numThreats ) {
						this.onFinish();
					} else {
						threatsCounter.setText("" + count);
					}
				}

				// Because onFinish can be called from onTick as well, CountUpComplete may run more
				// than once.
				public void onFinish() {
					threatsCounter.setText("" + numThreats);
					CountUpComplete();
				}
			}.start();
	}
	
	private void CountUpComplete() {
	}
	
	 /**
	  * Children are deleted before their directory, because a directory must be empty to delete.
	  * The first failure throws, and anything deleted before it stays deleted.
	  */
	 void delete(File f) throws IOException {
	  if (f.isDirectory())
	    for (File c : f.listFiles())
	      delete(c);
	  if (!f.delete())
	    throw new FileNotFoundException("Failed to delete file: " + f);
	}
	
	// COUNT RUNNING APP PROCESSES
    private int countApps() {
    	int cnt = 0;

		PackageManager pm = this.getPackageManager();
		ActivityManager mActivityManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
    	// Only the first package of each process is checked. A process is skipped if it is a
    	// system package or this app. Packages that cannot be found are not counted.
    	for (ActivityManager.RunningAppProcessInfo info : mActivityManager.getRunningAppProcesses()) {
    		try {
    		    PackageInfo pkgInfo = pm.getPackageInfo(info.pkgList[0], PackageManager.GET_ACTIVITIES);
    		    if (isSystemPackage(pkgInfo) || pkgInfo.packageName.equalsIgnoreCase("com.obrotro.av.app")) {
    		        continue;
    		    }
    		    cnt++;
    		} catch (PackageManager.NameNotFoundException e) {
    		    e.printStackTrace();
    		}
    	}  
    	return cnt;
    }
	    
    // KILL ALL ACTIVE PROCESSES
    private void closeApps() {
    	// Kills every process that passes the same filter as countApps, then counts again with
    	// that filter.
    	int cnt = 0, newcnt = 0;

		PackageManager pm = this.getPackageManager();
		ActivityManager mActivityManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
    	for (ActivityManager.RunningAppProcessInfo info : mActivityManager.getRunningAppProcesses()) {
    		try {
    		    PackageInfo pkgInfo = pm.getPackageInfo(info.pkgList[0], PackageManager.GET_ACTIVITIES);
    		    if (isSystemPackage(pkgInfo) || pkgInfo.packageName.equalsIgnoreCase("com.obrotro.av.app")) {
    		        continue;
    		    }
    		    // Needs the KILL_BACKGROUND_PROCESSES permission.
    		    mActivityManager.killBackgroundProcesses(info.processName);
    		    cnt++;
    		} catch (PackageManager.NameNotFoundException e) {
    		    e.printStackTrace();
    		}
    	}  

    	for (ActivityManager.RunningAppProcessInfo info : mActivityManager.getRunningAppProcesses()) {
    		try {
    		    PackageInfo pkgInfo = pm.getPackageInfo(info.pkgList[0], PackageManager.GET_ACTIVITIES);
    		    if (isSystemPackage(pkgInfo) || pkgInfo.packageName.equalsIgnoreCase("com.obrotro.av.app")) {
    		        continue;
    		    }
    		    newcnt++;
    		} catch (PackageManager.NameNotFoundException e) {
    		    e.printStackTrace();
    		}
    	}  
    	int count = cnt - newcnt;
    }
	    
    private boolean isSystemPackage(PackageInfo pkgInfo) {
	    return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
	
	/**
	 * Every package is added with level 3. Names that no longer resolve are skipped. A null set or
	 * list leaves everything unchanged.
	 */
	private void getItemsForList(Set<String> apps, List<PLThreatItem> plApps) {
        if( apps != null && plApps != null ) {
        	for( String pck : apps ) {
        		try {
					plApps.add(new PLThreatItem(getPackageManager().getPackageInfo(pck,
							PackageManager.GET_PERMISSIONS), 3));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
        	}
        }
    }
	  
	private void countUpMBtoClean(final long mb_to_clean) {
		final TextView mbToCleanCounter = (TextView) findViewById(R.id.needs_cleaned);

		new CountDownTimer(3000, 100) {
 
			public void onTick(long millisUntilFinished) {
				long count = (3000 - millisUntilFinished) / 15;
				if( count >= mb_to_clean ) {
					this.onFinish();
				} else {
					mbToCleanCounter.setText(count + " MB Needs to be Cleaned!");
				}
			}

			public void onFinish() {
				mbToCleanCounter.setText(mb_to_clean + " MB Needs to be Cleaned!");
			}
		}.start();
	
	}

    /**
     * onPostExecute runs on the UI thread. It fills the three lists and stores the threat totals
     * so later screens can read them.
     */
    public class QuickScan extends ScanAsyncTask {

	    public QuickScan(Context cxt) {
	    	super(cxt);
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	    	
	    	Welcome4ActivityB.this.getItemsForList(PrivacyThreats.dThreatApps, PrivacyThreats.Dapps); 
	    	Welcome4ActivityB.this.getItemsForList(PrivacyThreats.mThreatApps, PrivacyThreats.Mapps); 
	    	Welcome4ActivityB.this.getItemsForList(PrivacyThreats.lThreatApps, PrivacyThreats.Lapps); 
	    	
	    	int total = PrivacyThreats.DThreats.size(); 
	    	total += PrivacyThreats.MThreats.size();
	    	total += PrivacyThreats.LThreats.size();
	    	mThreats = total; 
	    	
	    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Welcome4ActivityB.this.getApplicationContext());
	    	SharedPreferences.Editor editor = sharedPrefs.edit();
	    	editor.putInt("numThreats", mThreats);
	    	editor.putInt("numHighThreats", PrivacyThreats.DThreats.size());
	    	editor.putInt("numMedThreats", PrivacyThreats.MThreats.size());
	    	editor.putInt("numLowThreats", PrivacyThreats.LThreats.size());
	    	// commit writes synchronously, so the counts are stored before this method returns.
	    	editor.commit();
    	}
    }
    
	/**
	 * Counts the entries in the public Downloads directory that pass the age test. A missing or
	 * unreadable directory makes listFiles return null, which gives 0.
	 */
	private class CountFilesTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			
			int cnt = 0;
			long bytes = 0;
			File path = Environment.getExternalStoragePublicDirectory(
			        Environment.DIRECTORY_DOWNLOADS);
			File[] files = path.listFiles();
			if( files != null ) {
				for(File f: files) {
					if( ((new Date()).getTime() - f.lastModified()) > (2592000000l) ) { 
						bytes += f.length();
						cnt++;
					}
				}
			}		
			// Whole megabytes of the counted files. It is set on the background thread and read later
			// on the UI thread.
			mbToClean = (int)(bytes/1048576);
			return cnt;
		}
		
		@Override
		protected void onPostExecute(Integer cnt) {
			mJunkFiles = cnt;
			countUpMBtoClean(mbToClean);
			// Always at least 1. For example, 7 files give 7/3 + 1 = 3.
			int bigFiles = (cnt/3)+1;
	
			countUpJunkFiles(mJunkFiles);
			countUpBigFiles(bigFiles);
			
			// Runs on the UI thread.
			closeApps(); 
		}
	} 
	
	private class DeleteFilesTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			
			int cnt = 0, bytes = 0;
			File path = Environment.getExternalStoragePublicDirectory(
			        Environment.DIRECTORY_DOWNLOADS);
			File[] files = path.listFiles();
			if( files != null ) {
				for(File f : files) {
					if( ((new Date()).getTime() - f.lastModified()) > (2592000000l) ) { 
						bytes += f.length();
						try {
							delete(f);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return cnt;
		}
		
		@Override
		protected void onPostExecute(Integer cnt) {
			Welcome4ActivityB.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});			
		}
	}
	
	/**
	 * Each stage highlights its own row in yellow and resets the previous row to white. Six stages
	 * of 2.5 s make about 15 s before the dialog appears.
	 */
	private class DoCleaningTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// set text
			TextView counter = (TextView) findViewById(R.id.starting_scan); 
			counter.setText("Closing Tasks...");
			
			// start background
	        ScanAsyncTask scanTask = new QuickScan(Welcome4ActivityB.this);
	        List<PackageInfo> appinstall = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
	        scanTask.execute(appinstall);
		}
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			
			try {
				final TextView counter = (TextView) findViewById(R.id.starting_scan);
				Welcome4ActivityB.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						counter.setText("Closing Tasks...");
						findViewById(R.id.optimize_tasks_layout).setBackgroundColor(Color.parseColor("#FFD800"));
						countUpCache(0);
					}
					 
				});
	
				Thread.sleep(2500);
				Welcome4ActivityB.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						counter.setText("Clearing Cache...");
						findViewById(R.id.optimize_tasks_layout).setBackgroundColor(Color.parseColor("#FFFFFF"));
						findViewById(R.id.optimize_cache_layout).setBackgroundColor(Color.parseColor("#FFD800"));
						findViewById(R.id.tasks_number).setVisibility(View.GONE);
						findViewById(R.id.tasks_check).setVisibility(View.VISIBLE);
						// countApps runs on the UI thread here.
						countUpTasks(countApps());
					}
					 
				});
				
				Thread.sleep(2500);
				Welcome4ActivityB.this.runOnUiThread(new Runnable() {
 
					@Override
					public void run() {
						counter.setText("Removing Junk...");
						findViewById(R.id.optimize_cache_layout).setBackgroundColor(Color.parseColor("#FFFFFF"));
						findViewById(R.id.optimize_junk_layout).setBackgroundColor(Color.parseColor("#FFD800"));
						findViewById(R.id.cache_number).setVisibility(View.GONE);
						findViewById(R.id.cache_check).setVisibility(View.VISIBLE);
					}
					 
				});
				
				Thread.sleep(2500);
				Welcome4ActivityB.this.runOnUiThread(new Runnable() {
 
					@Override
					public void run() {
						counter.setText("Cleaning Your Files...");
						findViewById(R.id.optimize_junk_layout).setBackgroundColor(Color.parseColor("#FFFFFF"));
						findViewById(R.id.optimize_big_files_layout).setBackgroundColor(Color.parseColor("#FFD800"));
						findViewById(R.id.junk_number).setVisibility(View.GONE);
						findViewById(R.id.junk_check).setVisibility(View.VISIBLE);
						countUpMBCleaned(mbToClean);
					}
					 
				});
				
				Thread.sleep(2500);
				Welcome4ActivityB.this.runOnUiThread(new Runnable() {
 
					@Override
					public void run() {
						counter.setText("Finding Privacy Threats...");
						findViewById(R.id.optimize_big_files_layout).setBackgroundColor(Color.parseColor("#FFFFFF"));
						findViewById(R.id.optimize_privacy_layout).setBackgroundColor(Color.parseColor("#FFD800")); 
						findViewById(R.id.bigfiles_number).setVisibility(View.GONE);
						findViewById(R.id.bigfiles_check).setVisibility(View.VISIBLE);
						// This runs about 10 s in. If QuickScan has not finished, the default of
						// 12 is shown.
						countUpPrivacyThreats(mThreats);
					}				 
				});

				Thread.sleep(2500);
				Welcome4ActivityB.this.runOnUiThread(new Runnable() {
 
					@Override
					public void run() {
						counter.setText("Starting Virus Scan...");
						findViewById(R.id.optimize_privacy_layout).setBackgroundColor(Color.parseColor("#FFFFFF"));
						findViewById(R.id.optimize_scan_layout).setBackgroundColor(Color.parseColor("#FFD800"));
						findViewById(R.id.privacy_number).setVisibility(View.GONE);
						findViewById(R.id.privacy_check).setVisibility(View.VISIBLE);
					}				 
				});

				Thread.sleep(2500);
			} catch( Exception e ) {
				e.printStackTrace();
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer cnt) {
			AlertDialog.Builder alert = new AlertDialog.Builder(Welcome4ActivityB.this);
			alert.setTitle("CONGRATULATIONS!");  
			// Under one megabyte counted, the dialog shows a message without a number.
			if( mbToClean > 0 ) {
				alert.setMessage("We have removed " + mbToClean + " MEGS of junk files!");
			} else {
				alert.setMessage("We have removed all junk files!");
			}
	
			alert.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int whichButton) {
				   Intent intent = new Intent(Welcome4ActivityB.this, SplashActivity.class);
				   startActivity(intent);
				   finish();
			   }
			});
			// show throws if the activity window is already gone. mAlert then keeps its old value,
			// and countdownToScan does not navigate.
			try {
				mAlert = alert.show(); 
			} catch( Exception e ) {
				e.printStackTrace();
			}
			countdownToScan();
		}
	}
	
}
