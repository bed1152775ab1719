/*
 * Posts notifications now, or schedules them through AlarmManager broadcasts to
 * UnityNotificationAlarmReceiver, which posts them later. A static map records each scheduled
 * alarm's PendingIntent by id, so rescheduling or cancelling an id can find it.
 */
package com.evlalio.unity.plugins;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class UnityNotificationManager {
	/**
	 * Held only in memory, so alarms scheduled in an earlier process are not known here and cannot
	 * be cancelled through it.
	 */
	private static Map<Integer, PendingIntent> alarms = new HashMap<Integer, PendingIntent>();


	public static void showNotification(int id, UnityNotification unityNotification) {
		Notification notification = unityNotification.getNotification();
		NotificationManager manager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, notification);
	}

	public static void showNotification(int id, UnityNotification unityNotification, long triggerAtMillis, long intervalMillis) {
		Context context = UnityPlayer.currentActivity;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Scheduling an id that is already scheduled replaces the old alarm.
		if (alarms.containsKey(id)) {
			PendingIntent oldAlarm = alarms.get(id);
			am.cancel(oldAlarm);
			oldAlarm.cancel();
			alarms.remove(id);
		}

		Intent intent = new Intent(context, UnityNotificationAlarmReceiver.class);
		// id ごとに type を変えないと複数の alarm が一つにまとめられてしまう。
		// 比較に Extra は考慮されない。
		intent.setType("notification/id_" + id);
		intent.putExtra("id", id);
		intent.putExtra("notification", unityNotification.getNotification());
		// Since the type differs per id, each id gets its own PendingIntent. FLAG_UPDATE_CURRENT
		// refreshes the extras when the same id is scheduled again.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarms.put(id, pendingIntent);
		// An interval of zero or less fires once. A positive interval, such as 3600000, repeats
		// hourly. RTC does not wake the device.
		if (intervalMillis <= 0) {
			am.set(AlarmManager.RTC, triggerAtMillis, pendingIntent);
		} else {
			am.setRepeating(AlarmManager.RTC, triggerAtMillis, intervalMillis, pendingIntent);
		}
	}

	public static void cancel(int id) {
		Context context = UnityPlayer.currentActivity;
		if (alarms.containsKey(id)) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(alarms.get(id));
			alarms.get(id).cancel();
			alarms.remove(id);
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(id);
	}

	public static void cancelAll() {
		// Cancels only the alarms recorded in the map, then clears every notification this app has
		// posted.
		Context context = UnityPlayer.currentActivity;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (Map.Entry<Integer, PendingIntent> alarm : alarms.entrySet()) {
			am.cancel(alarm.getValue());
			alarm.getValue().cancel();
		}
		alarms.clear();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}
}
