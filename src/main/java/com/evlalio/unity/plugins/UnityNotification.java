/*
 * Wraps a NotificationCompat.Builder tied to UnityPlayer.currentActivity. A constructor sets the
 * title and text and picks a small icon by trying drawable names in order. The setters then adjust
 * the builder. getNotification attaches a tap intent back to the current activity's class and
 * builds the Notification, so a notification is only complete once that call is made.
 */
package com.evlalio.unity.plugins;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

public class UnityNotification {
	private NotificationCompat.Builder mBuilder;
	private int mIconResourceId;

	public UnityNotification(String title, String content) {
		String[] defaultResourceNames = {
				"icon",
				"app_icon"
		};
		initialize(title, content, defaultResourceNames);
	}

	/**
	 * @param miniIconResourceName 最初に探す小さいアイコンの drawable リソース名
	 */
	public UnityNotification(String miniIconResourceName, String title, String content) {
		String[] defaultResourceNames = {
				miniIconResourceName,
				"icon",
				"app_icon"
		};
		initialize(title, content, defaultResourceNames);
	}

	private void initialize(String title, String content, String[] iconResourceNames) {
		Context context = UnityPlayer.currentActivity;
		mBuilder = new NotificationCompat.Builder(context)
				.setContentTitle(title)
				.setContentText(content);

		// Tries each drawable name in order until getIdentifier returns nonzero, where 0 means not
		// found. For example, with {"myIcon","icon","app_icon"}, a missing "myIcon" and an
		// existing "icon" stop the loop at i=1. If no name exists, 0 is passed on.
		int i=0;
		do {
			mIconResourceId = context.getResources().getIdentifier(iconResourceNames[i], "drawable", context.getPackageName());
		} while (mIconResourceId == 0 && ++i < iconResourceNames.length);
		mBuilder = mBuilder.setSmallIcon(mIconResourceId);
	}

	public void setLargeIcon(int[] pixels, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		// From API 11 on, the bitmap is scaled to the system's large icon size with filtering off.
		// On older versions it is used at the given width and height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// システムの大きいアイコンのサイズに合わせて拡大縮小する
			Resources resources = UnityPlayer.currentActivity.getResources();
			int largeIconHeight = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
			int largeIconWidth = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
			bitmap = Bitmap.createScaledBitmap(bitmap, largeIconWidth, largeIconHeight, false);
		}
		this.setLargeIcon(bitmap);
	}

	private void setLargeIcon(Bitmap largeIcon) {
		mBuilder = mBuilder.setLargeIcon(largeIcon);
	}

	public void setContentInfo(String text) {
		mBuilder = mBuilder.setContentInfo(text);
	}

	public void setNumber(int number) {
		mBuilder = mBuilder.setNumber(number);
	}

	public void setWhen(long when) {
		mBuilder = mBuilder.setWhen(when);
	}

	public void setVibrate(long[] pattern) {
		mBuilder = mBuilder.setVibrate(pattern);
	}

	public void setLights(int argb, int onMS, int offMS) {
		mBuilder = mBuilder.setLights(argb, onMS, offMS);
	}

	public void setSticky(boolean sticky) {
		// Sticky means the notification is ongoing and stays after a tap. Non-sticky means it is
		// cleared when tapped.
		mBuilder.setAutoCancel(!sticky);
		mBuilder.setOngoing(sticky);
	}

	public void enableSound(boolean enabled) {
		// Passing false sets defaults to 0, which clears every default flag, not only sound.
		mBuilder.setDefaults(enabled ? Notification.DEFAULT_SOUND : 0);
	}

	public Notification getNotification() {
		Context context = UnityPlayer.currentActivity;
		Intent resultIntent = new Intent(context, UnityPlayer.currentActivity.getClass());
		// CLEAR_TOP brings an existing instance of the activity forward instead of stacking a new
		// one on top of it.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
		mBuilder.setContentIntent(resultPendingIntent);
		return mBuilder.build();
	}
}
