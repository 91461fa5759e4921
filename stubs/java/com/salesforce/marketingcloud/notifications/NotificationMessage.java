/*
 * Stand-in for the Salesforce Marketing Cloud SDK (a messaging service not served here): a small
 * working replacement on this device with the members the app calls. Written for this project.
 */
package com.salesforce.marketingcloud.notifications;

import java.util.Map;

public class NotificationMessage {
	private final String id;
	private final String title;
	private final String subtitle;
	private final String alert;
	private final String url;
	private final Map<String, String> customKeys;

	public NotificationMessage(String id, String title, String subtitle, String alert, String url, Map<String, String> customKeys) {
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
		this.alert = alert;
		this.url = url;
		this.customKeys = customKeys;
	}

	public String id() {
		return id;
	}

	public String title() {
		return title;
	}

	public String subtitle() {
		return subtitle;
	}

	public String alert() {
		return alert;
	}

	public String url() {
		return url;
	}

	public Map<String, String> customKeys() {
		return customKeys;
	}
}
