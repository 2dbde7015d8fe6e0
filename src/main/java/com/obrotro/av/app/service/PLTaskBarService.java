/*
 * A started service that shows an ongoing notification. Each entry point builds a
 * LocalNotificationScheduler and calls makeOngoingNotification, and onBind returns null, so there
 * is no interface to bind to.
 */
package com.obrotro.av.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obrotro.av.app.utils.LocalNotificationScheduler;

public class PLTaskBarService extends Service {

    @Override
    public IBinder onBind(Intent arg0) {

        new LocalNotificationScheduler(this).makeOngoingNotification();


        return null;
    }


    @Override
    public void onStart(Intent intent, int startId) {

        new LocalNotificationScheduler(this).makeOngoingNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        new LocalNotificationScheduler(this).makeOngoingNotification();
        // START_STICKY asks the system to recreate the service after it is killed, which shows the
        // notification again.
        return START_STICKY;
    }

    void handleStart(Intent intent, int startId) {
        new LocalNotificationScheduler(this).makeOngoingNotification();
    }

}
