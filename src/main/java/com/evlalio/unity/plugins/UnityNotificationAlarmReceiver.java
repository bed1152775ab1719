/*
 * Handles the alarm broadcast and posts the Notification carried in its extras under the carried
 * id.
 */
package com.evlalio.unity.plugins;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UnityNotificationAlarmReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.evlalio.unity.plugins.NOTIFICATION_ALARM";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts missing either extra are ignored, so the -1 default is never used.
		if ( !(intent.hasExtra("id") && intent.hasExtra("notification")) ) return;

		int id = intent.getIntExtra("id", -1);
		Notification notification = intent.getParcelableExtra("notification");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, notification);
	}
}
