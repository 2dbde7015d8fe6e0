/*
 * Receives an update-alarm broadcast, logs it and rebuilds the ongoing notification through a new
 * LocalNotificationScheduler for the delivered Context, without checking the intent's action.
 */
package com.obrotro.av.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WidgetUpdateReceiver extends BroadcastReceiver
{
	private static final String tag = "WidgetUpdateReceiver";

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        Log.i(tag, "Update Widget Alarm received, updating notification...");

        new LocalNotificationScheduler(ctx).makeOngoingNotification();
    }
}
