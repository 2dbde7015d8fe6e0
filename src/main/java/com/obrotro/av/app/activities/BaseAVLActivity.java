/*
 * Binds to OpenAVLService for the activity's whole life and relays the service's scan and update
 * events to listeners that a subclass registers. Commands go out through request(), which sends a
 * bare message code over the service's Messenger. Events come back as messages to mMessengerB,
 * whose handler unpacks their arguments and calls the matching listener. The binding is made in
 * onCreate and released in onDestroy, and the connection object tracks whether sending is
 * possible. An event that arrives while its listener is null is dropped.
 */
package com.obrotro.av.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.cyroza.engine.AVLScanListener;
import com.cyroza.engine.AVLUpdateCallback;
import com.cyroza.engine.AVLUpdateCheckCallBack;
import com.mobileapptracker.MobileAppTracker;
import com.obrotro.av.app.BaseABActivity;
import com.obrotro.av.app.R;
import com.obrotro.av.app.avl.LogUtil;
import com.obrotro.av.app.avl.OpenAVLService;
import com.obrotro.av.app.avl.UpdateProgressCallBack;

public class BaseAVLActivity extends BaseABActivity{
    /**
     * bindService and unbindService both use this one instance, so it must not be replaced while
     * bound.
     */
    MyServiceConnection mServiceConnection = new MyServiceConnection();

    private String tag = "BaseAVLActivity";
    /**
     * Messenger to the service; it stays null until onServiceConnected runs.
     */
    Messenger mMessenger;
    /**
     * True after the service disconnects and false again on reconnect; request() sends nothing
     * while it is true.
     */
    boolean isStop;

    AVLScanListener mAVLScanListener;
    AVLUpdateCheckCallBack mAVLUpdateCheckCallBack;
    AVLUpdateCallback mAVLUpdateCallback;
    UpdateProgressCallBack mUpdateProgressCallBack;

    /**
     * Command codes that callers pass to request(); each travels as the message's what field.
     */
    public static final int FAST_SCAN = 1;
    public static final int DEEP_SCAN = 2;
    public static final int STOP_SCAN = 3;
    public static final int CHECK_UPDATE = 4;
    public static final int UPDATE = 5;
    public static final int KILL = 6;

    /**
     * Receives the service's replies. The Handler is built during field setup on the main thread
     * and uses that thread's looper, so listener calls run there one message at a time.
     */
    public Messenger mMessengerB = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b;
            switch (msg.what) {
                case OpenAVLService.ONCRASH:
                    if (mAVLScanListener != null) {
                        mAVLScanListener.onCrash();
                    }
                    break;

                case OpenAVLService.SCANSTART:
                    if (mAVLScanListener != null) {
                        mAVLScanListener.ScanStart();
                    }
                    break;
                case OpenAVLService.SCANCOUNT:
                    if (mAVLScanListener != null) {
                        // The file count arrives in arg1, not in a Bundle.
                        mAVLScanListener.ScanCount(msg.arg1);
                    }
                    break;
                case OpenAVLService.SCANSINGLEING:
                    if (mAVLScanListener != null) {
                        // For these codes msg.obj must hold a Bundle, and the arguments are read
                        // from it under fixed key names.
                        b = (Bundle) msg.obj;
                        String s1 = b.getString("ScanSingleIng");
                        mAVLScanListener.ScanSingleIng(s1);
                    }
                    break;
                case OpenAVLService.SCANSINGLEEND:
                    if (mAVLScanListener != null) {
                        b = (Bundle) msg.obj;
                        String s1 = b.getString("ScanSingleEnd_1");
                        String s2 = b.getString("ScanSingleEnd_2");
                        int num = b.getInt("ScanSingleEnd_num");
                        mAVLScanListener.ScanSingleEnd(num, s1, s2);
                    }
                    break;
                case OpenAVLService.SCANSTOP:
                    if (mAVLScanListener != null) {
                        mAVLScanListener.ScanStop();
                    }
                    break;
                case OpenAVLService.SCANFINISHED:
                    if (mAVLScanListener != null) {
                        mAVLScanListener.ScanFinished();

                    }
                    break;
                case OpenAVLService.UPDATECHECKSTART:
                    if (mAVLUpdateCheckCallBack != null) {
                        mAVLUpdateCheckCallBack.UpdateCheckStart();
                    }
                    break;
                case OpenAVLService.UPDATECHECKEND:
                    if (mAVLUpdateCheckCallBack != null) {
                        b = (Bundle) msg.obj;
                        String s1 = b.getString("UpdateCheckEnd");
                        mAVLUpdateCheckCallBack.UpdateCheckEnd(s1);
                    }
                    break;
                case OpenAVLService.UPDATESTART:
                    if (mAVLUpdateCallback != null) {
                        mAVLUpdateCallback.UpdateStart();
                    }
                    break;
                case OpenAVLService.UPDATEEND:
                    if (mAVLUpdateCallback != null) {
                        b = (Bundle) msg.obj;
                        int s1 = b.getInt("UpdateEnd");
                        mAVLUpdateCallback.UpdateEnd(s1);
                    }
                    break;
                case OpenAVLService.SCANSINGLEINGEX:
                    if (mAVLScanListener != null) {
                        b = (Bundle) msg.obj;
                        String s1 = b.getString("ScanSingleIngEX_package");
                        String s2 = b.getString("ScanSingleIngEX_path");
                        mAVLScanListener.ScanSingleIngEX(s1, s2);
                    }
                    break;

                case OpenAVLService.UPDATEPROGRESS:
                    if (mUpdateProgressCallBack != null) {
                        // The progress value arrives in arg1.
                        mUpdateProgressCallBack.Progress(msg.arg1);
                    }
                    break;
                default:
                    break;

            }
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE starts the service if needed. The connection callbacks arrive later, so
        // request() calls made before then are dropped.
        bindService(new Intent(BaseAVLActivity.this, OpenAVLService.class),
                mServiceConnection, BIND_AUTO_CREATE);
        mobileAppTracker = MobileAppTracker.init(getApplicationContext(), "YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY");
    }

    @Override
    protected void onDestroy() {
        // Unbinds before the superclass teardown, using the same connection object that was passed
        // to bindService.
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no action taken.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public String[] title()
    {
        return getResources().getStringArray(R.array.title);
    }
    class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.log("Disconnected from server");
            isStop = true;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.log("services connected");
            isStop = false;
            // Wraps the binder so messages can be sent to the service. It then sends SCANSTART
            // with replyTo set to mMessengerB, the return address for the service's replies.
            mMessenger = new Messenger(service);
            Message m = Message.obtain();
            m.what = OpenAVLService.SCANSTART;
            m.replyTo = mMessengerB;
            try {
                mMessenger.send(m);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * The message carries only the code in what; no replyTo or arguments are attached.
         */
        public void request(int i) {
            Message m = Message.obtain();
            m.what = i;
            try {
                // Drops the request when no connection exists yet or the service has disconnected.
                if (mMessenger != null && !isStop) {

                    mMessenger.send(m);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Entry point for commands such as FAST_SCAN or STOP_SCAN; the connection may drop the command
     * without any signal to the caller.
     */
    public void request(int i){
        Log.v(tag, "Sending scan request to service");
        mServiceConnection.request(i);
    }

    /**
     * Each setter replaces the single listener of its kind, and passing null stops delivery of
     * those events.
     */
    public  void setScanListener(AVLScanListener m) {
        mAVLScanListener = m;
    }

    public  void setCheckUpdateListener(AVLUpdateCheckCallBack m) {
        mAVLUpdateCheckCallBack = m;
    }

    public  void setUpdateListener(AVLUpdateCallback m) {
        mAVLUpdateCallback = m;
    }

    public  void setUpdateProgressListener(UpdateProgressCallBack m) {
        mUpdateProgressCallBack = m;
    }
}
