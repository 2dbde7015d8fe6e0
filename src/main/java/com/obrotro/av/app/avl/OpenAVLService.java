package com.obrotro.av.app.avl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLScanListener;
import com.cyroza.engine.AVLUpdateCallback;
import com.cyroza.engine.AVLUpdateCheckCallBack;
import com.obrotro.av.app.activities.BaseAVLActivity;

/**
 * Connects the AV engine to one bound client through Messengers. Requests arrive through
 * mMessenger and engine events go back through cMessenger.
 */
public class OpenAVLService extends Service {

	/** Messenger of the client that receives the engine notifications. */
	private Messenger cMessenger;
	/** Messenger handed out to bound clients for their requests. */
	private Messenger mMessenger;

	/** Sent when the engine crashes; the process exits right after. */
	public static final int ONCRASH = -1;
	/** Sent when a scan starts. */
	public static final int SCANSTART = 0;
	/** Sent with the number of objects to scan. */
	public static final int SCANCOUNT = 1;
	/** Sent with the object currently being scanned. */
	public static final int SCANSINGLEING = 2;
	/** Sent with the result for a single scanned object. */
	public static final int SCANSINGLEEND = 3;
	/** Sent when the scan is stopped. */
	public static final int SCANSTOP = 4;
	/** Sent when the scan is finished. */
	public static final int SCANFINISHED = 5;
	/** Sent when the update check starts. */
	public static final int UPDATECHECKSTART = 6;
	/** Sent with the result of the update check. */
	public static final int UPDATECHECKEND = 7;
	/** Sent when the update starts. */
	public static final int UPDATESTART = 8;
	/** Sent with the result of the update. */
	public static final int UPDATEEND = 9;
	/** Sent with the update progress. */
	public static final int UPDATEPROGRESS = 10;
	/** Sent with the package and path currently being scanned. */
	public static final int SCANSINGLEINGEX = 11;

	/** Stops the update progress thread when set. */
	volatile boolean isbreak;

	@Override
	public void onCreate() {
		super.onCreate();
		mMessenger = new Messenger(new MyHandler());
	}

	public class MyHandler extends Handler implements AVLScanListener,
			AVLUpdateCheckCallBack, AVLUpdateCallback {

		/** Handles the requests of the bound client. */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// SCANSTART registers the client; the other requests are BaseAVLActivity's request
			// codes, and KILL ends the process. Codes with no case here are ignored.
			switch (msg.what) {
			case SCANSTART:
				// This request must come first, because every callback sends through cMessenger
				// and it stays null until this line runs. A later SCANSTART replaces the client.
				cMessenger = msg.replyTo;
				break;
			case BaseAVLActivity.FAST_SCAN:
				LogUtil.log("Fast-Scan");
				/** Quick scan */
				AVLEngine.FastScan(OpenAVLService.this, this);
				break;
			case BaseAVLActivity.DEEP_SCAN:
				LogUtil.log("Full Scan");
				/** Full scan */
				AVLEngine.DeepScan(OpenAVLService.this, this);
				break;
			case BaseAVLActivity.STOP_SCAN:
				LogUtil.log("Stop scanning");
				AVLEngine.StopScan(OpenAVLService.this);
				break;
			case BaseAVLActivity.CHECK_UPDATE:
				LogUtil.log("Check For Updates");
				/** Check AV updates */
				AVLEngine.CheckUpdate(this);
				break;
			case BaseAVLActivity.UPDATE:
				LogUtil.log("Update");
				/** Update the engine */
				AVLEngine.Update(this);
				break;
			case BaseAVLActivity.KILL:
				// This ends the whole process, not just this service, so bound clients lose their
				// connection.
				System.exit(0);
				break;
			default:
				break;
			}
		}

		/** Forwards the number of objects to scan */
		@Override
		public void ScanCount(int count) {
			LogUtil.log("ScanCount");
			Message msg = this.obtainMessage();
			msg.what = SCANCOUNT;
			msg.arg1 = count;
			try {
				cMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		/** Forwards the end of the scan */
		@Override
		public void ScanFinished() {
			LogUtil.log("ScanFinished");
			Message msg = this.obtainMessage();
			msg.what = SCANFINISHED;
			try {
				cMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		/** Forwards the result for a single scanned object */
		@Override
		public void ScanSingleEnd(int num, String result, String path) {
			LogUtil.log("ScanSingleEnd");
			Message msg = this.obtainMessage();
			msg.what = SCANSINGLEEND;
			// Payloads go in a Bundle because a Message.obj sent across processes must be a
			// framework Parcelable. The client must read the same keys.
			Bundle bundle = new Bundle();
			bundle.putString("ScanSingleEnd_1", result);
			bundle.putString("ScanSingleEnd_2", path);
			bundle.putInt("ScanSingleEnd_num", num);
			msg.obj = bundle;
			try {
				cMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		/** Forwards the object currently being scanned */
		@Override
		public void ScanSingleIng(String currentMalwarePath) {
			LogUtil.log("ScanSingleIng" + currentMalwarePath);
			Message msg = this.obtainMessage();
			msg.what = SCANSINGLEING;
			Bundle bundle = new Bundle();
			bundle.putString("ScanSingleIng", currentMalwarePath);
			msg.obj = bundle;
			try {
				cMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		/** Forwards the start of the scan */
		@Override
		public void ScanStart() {
			LogUtil.log("ScanStart");
			Message msg = this.obtainMessage();
			msg.what = SCANSTART;
			try {
				cMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		/** Forwards the stop of the scan */
		@Override
		public void ScanStop() {
			LogUtil.log("ScanStop");
			Message msg = this.obtainMessage();
			msg.what = SCANSTOP;
			try {
				cMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Notifies the client of the engine crash and exits the process.
		 */
		@Override
		public void onCrash() {
			Message msg = this.obtainMessage();
			msg.what = ONCRASH;
			try {
				cMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// The process exits only after the send has returned or failed, so the client gets the
			// ONCRASH notice first.
			System.exit(0);
		}

		/** Forwards the start of the update check */
		@Override
		public void UpdateCheckStart() {
			LogUtil.log("UpdateCheckStart");
			Message msg = this.obtainMessage();
			msg.what = UPDATECHECKSTART;
			try {
				cMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		/** Forwards the result of the update check */
		@Override
		public void UpdateCheckEnd(String result) {
			LogUtil.log("UpdateCheckEnd");
			Message msg = this.obtainMessage();
			msg.what = UPDATECHECKEND;
			Bundle bundle = new Bundle();
			bundle.putString("UpdateCheckEnd", result);
			msg.obj = bundle;
			try {
				cMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		/** Start updating */
		@Override
		public void UpdateStart() {
			// This is reset before the progress thread starts. Otherwise the loop would end at
			// once, because the last UpdateEnd left the flag set.
			isbreak = false;
			LogUtil.log("UpdateCheckStart");
			Message msg = this.obtainMessage();
			msg.what = UPDATESTART;
			try {
				cMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			getUpdateProgress();

		}

		/** Update completed */
		@Override
		public void UpdateEnd(int result) {
			LogUtil.log("UpdateCheckStart");
			// This stops the progress loop. The thread can still send one more report after it
			// wakes from its current one-second sleep.
			isbreak = true;
			Message msg = this.obtainMessage();
			msg.what = UPDATEEND;
			Bundle bundle = new Bundle();
			bundle.putInt("UpdateEnd", result);
			msg.obj = bundle;
			try {
				cMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void ScanSingleIngEX(String packageName, String path) {
			LogUtil.log("ScanSingleIngEX" + packageName);
			Message msg = this.obtainMessage();
			msg.what = SCANSINGLEINGEX;
			Bundle bundle = new Bundle();
			bundle.putString("ScanSingleIngEX_package", packageName);
			bundle.putString("ScanSingleIngEX_path", path);
			msg.obj = bundle;
			try {
				cMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// mMessenger is built in onCreate, which runs before onBind, so it is set by this point.
		return mMessenger.getBinder();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	Thread progress;

	/** Sends the update progress to the client every second until the update ends. */
	public void getUpdateProgress() {

		// A finished thread cannot be restarted, so a new one is made for each update
		if (progress == null || !progress.isAlive()) {
			progress = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// A RemoteException or an interrupt leaves the loop, and no more progress
						// is reported for this update.
						while (!isbreak) {
							Thread.sleep(1000);
							Message msg = new Message();
							msg.what = UPDATEPROGRESS;
							msg.arg1 = AVLEngine.GetUpdateProgress();
							cMessenger.send(msg);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
		}

		// A thread still running from an earlier update is reused instead of being started again.
		// Starting a live thread a second time throws IllegalThreadStateException.
		if (!progress.isAlive())
			progress.start();

	}
}
