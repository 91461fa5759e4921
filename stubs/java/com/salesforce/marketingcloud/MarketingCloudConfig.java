/*
 * Stand-in for the Salesforce Marketing Cloud SDK (a messaging service not served here): a small
 * working replacement on this device with the members the app calls. Written for this project.
 */
package com.salesforce.marketingcloud;

import android.content.Context;

import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;

public final class MarketingCloudConfig {
	final String applicationId;
	final String accessToken;
	final String senderId;

	private MarketingCloudConfig(Builder b) {
		applicationId = b.applicationId;
		accessToken = b.accessToken;
		senderId = b.senderId;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		private String applicationId;
		private String accessToken;
		private String senderId;

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		/**
		 * The mid, server URL and the options set below are dropped in this stub, unlike the SDK,
		 * whose config keeps them.
		 */
		public Builder setMid(String mid) {
			return this;
		}

		public Builder setAccessToken(String accessToken) {
			this.accessToken = accessToken;
			return this;
		}

		public Builder setSenderId(String senderId) {
			this.senderId = senderId;
			return this;
		}

		public Builder setMarketingCloudServerUrl(String url) {
			return this;
		}

		public Builder setDelayRegistrationUntilContactKeyIsSet(boolean delay) {
			return this;
		}

		public Builder setMarkMessageReadOnInboxNotificationOpen(boolean mark) {
			return this;
		}

		public Builder setNotificationCustomizationOptions(NotificationCustomizationOptions options) {
			return this;
		}

		public Builder setInboxEnabled(boolean enabled) {
			return this;
		}

		public Builder setGeofencingEnabled(boolean enabled) {
			return this;
		}

		public Builder setAnalyticsEnabled(boolean enabled) {
			return this;
		}

		public MarketingCloudConfig build(Context context) {
			return new MarketingCloudConfig(this);
		}
	}
}
