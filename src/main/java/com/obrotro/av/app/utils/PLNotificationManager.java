package com.obrotro.av.app.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.obrotro.av.app.PromptStartActivity;
import com.obrotro.av.app.R;

/**
 * Posts the app's notifications: a found threat, and the reminder of the threats counted.
 */
public class PLNotificationManager {

	/**
	 * Posts text under the given id; tapping it starts intent.
	 */
	public static void makeNewThreatNotification(Context ctx, int id, String text, Intent intent) {
		post(ctx, id, text, intent, 0);
	}

	/**
	 * Reminds of the threats counted, with sound; tapping it opens PromptStartActivity.
	 */
	public static void makeNewRingNotification(Context ctx, int id, int threatsCount) {
		Intent intent = new Intent(ctx, PromptStartActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String text = ctx.getString(R.string.notification_threats_found, threatsCount);
		post(ctx, id, text, intent, Notification.DEFAULT_ALL);
	}

	private static void post(Context ctx, int id, String text, Intent intent, int defaults) {
		PendingIntent pi = PendingIntent.getActivity(ctx, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(ctx.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(pi)
				.setDefaults(defaults)
				.setAutoCancel(true);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, builder.build());
	}
}
