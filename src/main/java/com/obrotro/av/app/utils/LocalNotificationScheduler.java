package com.obrotro.av.app.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.obrotro.av.app.R;
import com.obrotro.av.app.service.PLAlarmService;

import java.util.Calendar;

/**
 * Posts the ongoing notification and schedules the threat reminders (alarms to PLAlarmService).
 */
public class LocalNotificationScheduler {

	public static final int ONGOING_NOTIFICATION_ID = 1;

	private final Context mContext;
	private final AlarmManager mAlarmManager;

	public LocalNotificationScheduler(Context context) {
		mContext = context;
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Shows the ongoing notification with the threats counted by the last scan; tapping it opens
	 * the app. An hourly alarm to WidgetUpdateReceiver posts it again.
	 */
	public void makeOngoingNotification() {
		Intent open = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		int threats = SessionStore.getIntFromPrefs(mContext, PLConstants.TH_COUNT);
		String text = threats > 0
				? mContext.getString(R.string.notification_threats_found, threats)
				: mContext.getString(R.string.ongoing_protected);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(mContext.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(pi)
				.setOngoing(true);
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(ONGOING_NOTIFICATION_ID, builder.build());

		PendingIntent update = PendingIntent.getBroadcast(mContext, 0,
				new Intent(mContext, WidgetUpdateReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
				AlarmManager.INTERVAL_HOUR, update);
	}

	/**
	 * One reminder, delayMillis from now.
	 */
	public void addSingleAfterInstall(long delayMillis) {
		int requestCode = 1000 + (int) (delayMillis / 60000);
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis,
				reminder(requestCode));
	}

	/**
	 * One reminder at the next hourOfDay:00.
	 */
	public void addSingleAtTime(int hourOfDay) {
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, nextTime(hourOfDay), reminder(2000 + hourOfDay));
	}

	/**
	 * A daily reminder at hourOfDay:00, from the next one on.
	 */
	public void addPeriodicAtTime(int hourOfDay) {
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(hourOfDay),
				AlarmManager.INTERVAL_DAY, reminder(3000 + hourOfDay));
	}

	private PendingIntent reminder(int requestCode) {
		return PendingIntent.getService(mContext, requestCode, new Intent(mContext, PLAlarmService.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static long nextTime(int hourOfDay) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (calendar.getTimeInMillis() <= System.currentTimeMillis())
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		return calendar.getTimeInMillis();
	}
}
