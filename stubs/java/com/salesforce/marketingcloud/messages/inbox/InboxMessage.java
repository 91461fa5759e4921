/*
 * Stand-in for the Salesforce Marketing Cloud SDK (a messaging service not served here): a small
 * working replacement on this device with the members the app calls. Written for this project.
 */
package com.salesforce.marketingcloud.messages.inbox;

import java.util.Map;

public class InboxMessage {
	private final String id;
	private final String title;
	private final String alert;
	private final String subject;
	private final String url;
	private final Map<String, String> customKeys;
	boolean read;
	boolean deleted;

	public InboxMessage(String id, String title, String alert, String subject, String url, Map<String, String> customKeys) {
		this.id = id;
		this.title = title;
		this.alert = alert;
		this.subject = subject;
		this.url = url;
		this.customKeys = customKeys;
	}

	public String id() {
		return id;
	}

	public String title() {
		return title;
	}

	public String alert() {
		return alert;
	}

	public String subject() {
		return subject;
	}

	public String url() {
		return url;
	}

	public Map<String, String> customKeys() {
		return customKeys;
	}
}
