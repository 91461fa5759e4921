/*
 * Stand-in for the Salesforce Marketing Cloud SDK (a messaging service not served here): a small
 * working replacement on this device with the members the app calls. Written for this project.
 */
package com.salesforce.marketingcloud;

import android.content.Context;

import com.salesforce.marketingcloud.messages.inbox.InboxMessageManager;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.registration.RegistrationManager;

public final class MarketingCloudSdk {

	public interface InitializationListener {
		void complete(InitializationStatus status);
	}

	public interface WhenReadyListener {
		void ready(MarketingCloudSdk sdk);
	}

	private static MarketingCloudSdk instance;

	private final MarketingCloudConfig config;
	private final InboxMessageManager inboxMessageManager = new InboxMessageManager();
	private final PushMessageManager pushMessageManager;
	private final RegistrationManager registrationManager = new RegistrationManager();

	private MarketingCloudSdk(Context context, MarketingCloudConfig config) {
		this.config = config;
		pushMessageManager = new PushMessageManager(config.senderId);
	}

	public static synchronized void init(Context context, MarketingCloudConfig config, InitializationListener listener) {
		instance = new MarketingCloudSdk(context, config);
		listener.complete(new InitializationStatus(config.applicationId == null || config.accessToken == null
				? InitializationStatus.Status.FAILED : InitializationStatus.Status.SUCCESS));
	}

	public static synchronized boolean isReady() {
		return instance != null;
	}

	public static synchronized MarketingCloudSdk getInstance() {
		return instance;
	}

	/**
	 * Before init, this stub drops the listener without calling it, unlike the SDK, which calls it
	 * once initialisation finishes.
	 */
	public static void requestSdk(WhenReadyListener listener) {
		MarketingCloudSdk sdk = getInstance();
		if (sdk != null) {
			listener.ready(sdk);
		}
	}

	public InboxMessageManager getInboxMessageManager() {
		return inboxMessageManager;
	}

	public PushMessageManager getPushMessageManager() {
		return pushMessageManager;
	}

	public RegistrationManager getRegistrationManager() {
		return registrationManager;
	}
}
