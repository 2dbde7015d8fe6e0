/*
 * On each start command, posts a ring notification when the SUBSCRIBED preference is false and the
 * stored threat count is above zero; otherwise it only logs those two values.
 */
package com.obrotro.av.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obrotro.av.app.PLApplication;
import com.obrotro.av.app.utils.OwnLogger;
import com.obrotro.av.app.utils.PLConstants;
import com.obrotro.av.app.utils.PLNotificationManager;

public class PLAlarmService extends Service {

	/**
	 * Notification id counter kept per instance: it starts at 2 and is raised before each post, so
	 * the first reminder uses 3 and later ones 4, 5 and so on until the service is recreated.
	 */
	public int NOTIF_ID = 2;
	
	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStart(intent, startId);
        return START_STICKY;
    }

    void handleStart(Intent intent, int startId) {
    	Log.d("PLAlarmService", "handleStart");
    	// We remind the user every time the alarm is triggered if the app isn't subscribed
    	Log.d("PLAlarmService subscbried = ", String.valueOf(PLApplication.getBoolFromPrefs(PLConstants.SUBSCRIBED)));
    	Log.d("PLAlarmService total threats", String.valueOf(PLApplication.getIntFromPrefs(PLConstants.TH_COUNT)));
    	if(!PLApplication.getBoolFromPrefs(PLConstants.SUBSCRIBED) && PLApplication.getIntFromPrefs(PLConstants.TH_COUNT) > 0){
    		String[] values = new String[] {
    			"clicked"
        	};
    		// Records the notification event with the single value "clicked".
    		new OwnLogger(OwnLogger.LOG_TYPE_NOTIFICATION, values);
	    	NOTIF_ID++;
			PLNotificationManager.makeNewRingNotification(getApplicationContext(), NOTIF_ID, PLApplication.getIntFromPrefs(PLConstants.TH_COUNT));
    	}
    }
}
