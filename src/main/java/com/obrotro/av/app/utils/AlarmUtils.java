package com.obrotro.av.app.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obrotro.av.app.service.PLAlarmService;

/**
 * Threat reminders on days 1, 3, 5, 7 and 10 after the first start (alarms to PLAlarmService).
 */
public class AlarmUtils {

	private static final String[] DAY_KEYS = { SessionStore.KEY_NOTIFICATION_DAY_1,
			SessionStore.KEY_NOTIFICATION_DAY_3, SessionStore.KEY_NOTIFICATION_DAY_5,
			SessionStore.KEY_NOTIFICATION_DAY_7, SessionStore.KEY_NOTIFICATION_DAY_10 };
	private static final int[] DAYS = { 1, 3, 5, 7, 10 };

	/**
	 * Each reminder's time is fixed on the first start and kept under its day key; every start arms
	 * again the reminders still ahead (alarms do not outlive a reboot).
	 */
	public static void addNotificationAlarms(Context ctx) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();
		for (int i = 0; i < DAYS.length; i++) {
			long time = SessionStore.getLongFromPrefs(ctx, DAY_KEYS[i]);
			if (time == 0) {
				time = now + DAYS[i] * AlarmManager.INTERVAL_DAY;
				SessionStore.putLongToPrefs(ctx, DAY_KEYS[i], time);
			}
			if (time > now) {
				PendingIntent pi = PendingIntent.getService(ctx, DAYS[i],
						new Intent(ctx, PLAlarmService.class),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				am.set(AlarmManager.RTC_WAKEUP, time, pi);
			}
		}
	}
}
