/*
 * Stand-in for the Salesforce Marketing Cloud SDK (a messaging service not served here): a small
 * working replacement on this device with the members the app calls. Written for this project.
 */
package com.salesforce.marketingcloud.notifications;

public final class NotificationCustomizationOptions {
	final int smallIconResId;
	final NotificationManager.NotificationLaunchIntentProvider launchIntentProvider;
	final NotificationManager.NotificationChannelIdProvider channelIdProvider;

	private NotificationCustomizationOptions(int smallIconResId, NotificationManager.NotificationLaunchIntentProvider launchIntentProvider,
			NotificationManager.NotificationChannelIdProvider channelIdProvider) {
		this.smallIconResId = smallIconResId;
		this.launchIntentProvider = launchIntentProvider;
		this.channelIdProvider = channelIdProvider;
	}

	public static NotificationCustomizationOptions create(int smallIconResId,
			NotificationManager.NotificationLaunchIntentProvider launchIntentProvider,
			NotificationManager.NotificationChannelIdProvider channelIdProvider) {
		return new NotificationCustomizationOptions(smallIconResId, launchIntentProvider, channelIdProvider);
	}
}
