/*
 * Stand-in for the Salesforce Marketing Cloud SDK (a messaging service not served here): a small
 * working replacement on this device with the members the app calls. Written for this project.
 */
package com.salesforce.marketingcloud.messages.push;

import android.util.Log;

import java.util.UUID;

public class PushMessageManager {
	private final String pushToken;
	private boolean pushEnabled = true;

	public PushMessageManager(String senderId) {
		pushToken = senderId + ":" + UUID.randomUUID();
	}

	public String getPushToken() {
		return pushToken;
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}

	public void enablePush() {
		pushEnabled = true;
		Log.i("MarketingCloudSdk", "push enabled");
	}

	public void disablePush() {
		pushEnabled = false;
		Log.i("MarketingCloudSdk", "push disabled");
	}
}
