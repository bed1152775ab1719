/*
 * Tests the notification manager under Robolectric, checking what it posts to NotificationManager
 * and what it schedules with AlarmManager. Each test starts with a fresh activity set as
 * UnityPlayer.currentActivity and with the manager's leftovers cancelled. A scheduled notification
 * appears only after fire sends the alarm's PendingIntent and drains the main looper. The tests
 * cover content fields, icon lookup, one-off, repeating and replaced alarms, cancelling, and an
 * alarm map that has lost track of a pending alarm.
 */
package com.evlalio.unity.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityNotificationManagerTest {
	private Activity activity;
	private AlarmManager alarmManager;
	private NotificationManager notificationManager;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The manager's alarm map is static, as the reflective read with a null target shows, so
		// cancelAll drops whatever an earlier test left scheduled or shown.
		UnityNotificationManager.cancelAll();
	}

	private Notification shown(int id) {
		return shadowOf(notificationManager).getNotification(id);
	}

	private static String title(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	/**
	 * Delivers one scheduled alarm to its receiver; without the looper idle, the notification
	 * would not be posted yet when the test reads it.
	 */
	private void fire(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showNow() {
		UnityNotification unityNotification = new UnityNotification("Title", "Text");
		unityNotification.setNumber(3);
		unityNotification.setSticky(true);
		unityNotification.enableSound(true);
		// The icon arrives as a 2x2 array of ARGB pixels, and the width check at the end expects
		// the stored bitmap to be larger than 2, so it is enlarged.
		unityNotification.setLargeIcon(new int[] {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff}, 2, 2);
		UnityNotificationManager.showNotification(7, unityNotification);

		Notification notification = shown(7);
		assertEquals("Title", title(notification));
		assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(3, notification.number);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// An exact match means enabling sound adds no other defaults, such as vibration or lights.
		assertEquals(Notification.DEFAULT_SOUND, notification.defaults);
		assertTrue(notification.getLargeIcon().getBitmap().getWidth() > 2);
	}

	@Test
	public void smallIcon() {
		String pkg = activity.getPackageName();
		// custom_icon must exist as a drawable in the test resources, which the nonzero check
		// guards, while a name that does not resolve must fall back to app_icon.
		int custom = activity.getResources().getIdentifier("custom_icon", "drawable", pkg);
		int appIcon = activity.getResources().getIdentifier("app_icon", "drawable", pkg);
		assertNotEquals(0, custom);
		assertEquals(custom, new UnityNotification("custom_icon", "T", "C").getNotification().icon);
		assertEquals(appIcon, new UnityNotification("missing_icon", "T", "C").getNotification().icon);
	}

	@Test
	public void scheduleOnceRepeatingAndReplace() throws Exception {
		// 5000 is an absolute RTC time already in the past, and an interval of 0 makes a one-shot
		// alarm.
		UnityNotificationManager.showNotification(1, new UnityNotification("Once", "C"), 5000L, 0);
		ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(5000L, alarm.triggerAtTime);
		assertEquals(0L, alarm.interval);
		fire(alarm);
		assertEquals("Once", title(shown(1)));

		UnityNotificationManager.showNotification(2, new UnityNotification("Old", "C"), 6000L, 60000L);
		assertEquals(60000L, shadowOf(alarmManager).getNextScheduledAlarm().interval);
		// Scheduling the same id again replaces the repeating alarm rather than adding a second
		// one, and firing the single alarm left posts the new title.
		UnityNotificationManager.showNotification(2, new UnityNotification("New", "C"), 7000L, 0);
		assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
		fire(shadowOf(alarmManager).getNextScheduledAlarm());
		assertEquals("New", title(shown(2)));

		// A bare ACTION broadcast with no notification data posts nothing, so the count stays at
		// ids 1 and 2.
		activity.sendBroadcast(new Intent(UnityNotificationAlarmReceiver.ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(notificationManager).size());
	}

	@Test
	public void cancelOneAndAll() {
		for (int id = 1; id <= 2; id++) {
			UnityNotificationManager.showNotification(id, new UnityNotification("Shown", "C"));
			// Each id ends up with both a shown notification and a pending alarm, so cancel(1) has
			// to remove both for id 1 and leave id 2's alarm in place.
			UnityNotificationManager.showNotification(id, new UnityNotification("Later", "C"), 9000L, 0);
		}
		UnityNotificationManager.cancel(1);
		assertNull(shown(1));
		assertNotNull(shown(2));
		assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

		UnityNotificationManager.cancelAll();
		assertEquals(0, shadowOf(notificationManager).size());
		assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
	}

	@Test
	public void scheduleAfterCancelPostsNewNotification() throws Exception {
		UnityNotificationManager.showNotification(5, new UnityNotification("Old", "C"), 1000L, 0);
		// Scheduling after a cancel, whether of one id or of all, must still post the newer
		// content when the alarm fires.
		UnityNotificationManager.cancel(5);
		UnityNotificationManager.showNotification(5, new UnityNotification("New", "C"), 2000L, 0);
		fire(shadowOf(alarmManager).getNextScheduledAlarm());
		assertEquals("New", title(shown(5)));

		UnityNotificationManager.showNotification(6, new UnityNotification("Old", "C"), 1000L, 0);
		UnityNotificationManager.cancelAll();
		UnityNotificationManager.showNotification(6, new UnityNotification("New", "C"), 2000L, 0);
		fire(shadowOf(alarmManager).getNextScheduledAlarm());
		assertEquals("New", title(shown(6)));

		// A restarted process has an empty map while the earlier alarm is still pending.
		UnityNotificationManager.showNotification(8, new UnityNotification("Old", "C"), 1000L, 0);
		// Clearing the private static map leaves id 8's alarm registered with AlarmManager but
		// unknown to the manager, and rescheduling must still result in the new title being shown.
		Field alarms = UnityNotificationManager.class.getDeclaredField("alarms");
		alarms.setAccessible(true);
		((Map<?, ?>) alarms.get(null)).clear();
		UnityNotificationManager.showNotification(8, new UnityNotification("New", "C"), 2000L, 0);
		fire(shadowOf(alarmManager).getNextScheduledAlarm());
		assertEquals("New", title(shown(8)));
	}
}
