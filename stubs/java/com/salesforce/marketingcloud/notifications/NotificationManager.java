/*
 * Stand-in for the Salesforce Marketing Cloud SDK (a messaging service not served here): a small
 * working replacement on this device with the members the app calls. Written for this project.
 */
package com.salesforce.marketingcloud.notifications;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;

public final class NotificationManager {

	public interface NotificationLaunchIntentProvider {
		PendingIntent getNotificationPendingIntent(Context context, NotificationMessage message);
	}

	public interface NotificationChannelIdProvider {
		String getNotificationChannelId(Context context, NotificationMessage message);
	}

	public static final String DEFAULT_CHANNEL_ID = "marketing_cloud_default";

	public static String createDefaultNotificationChannel(Context context) {
		context.getSystemService(android.app.NotificationManager.class).createNotificationChannel(
				new NotificationChannel(DEFAULT_CHANNEL_ID, "Marketing", android.app.NotificationManager.IMPORTANCE_DEFAULT));
		return DEFAULT_CHANNEL_ID;
	}
}
