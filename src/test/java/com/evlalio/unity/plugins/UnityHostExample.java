/*
 * Runs the notification plug-in inside a Robolectric activity: it posts one notification at once,
 * schedules a second through AlarmManager, fires that alarm by hand, then prints the title and
 * text of both posted notifications.
 */
package com.evlalio.unity.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the Unity game: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		// Unity's player sets this to the game's activity.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		Context context = UnityPlayer.currentActivity;

		UnityNotificationManager.showNotification(1, new UnityNotification("Welcome", "Shown now"));
		// The trigger time is wall-clock milliseconds one minute ahead, and the final 0 gives a
		// one-off alarm.
		UnityNotificationManager.showNotification(2, new UnityNotification("Reminder", "Shown a minute later"),
				System.currentTimeMillis() + 60000L, 0);

		// Android fires the alarm at its time.
		shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		// Sending the PendingIntent only queues the broadcast, so idling the main looper is what
		// lets the receiver post notification 2 before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int id = 1; id <= 2; id++) {
			// getNotification returns null for an id that was never posted, so if the alarm did
			// not post, the next line would throw.
			Notification notification = shadowOf(manager).getNotification(id);
			System.out.println("notification " + id + ": " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}
}
