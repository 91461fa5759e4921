/*
 * Stand-in for New Relic's Android agent (a monitoring service; no served version has these
 * members in a form Maven can use): a plain stand-in that writes what it is given to the log
 * under the tag "NewRelic". Written for this project.
 */
package com.newrelic.agent.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public final class NewRelic {
	private static final String TAG = "NewRelic";
	private final String token;

	private NewRelic(String token) {
		this.token = token;
	}

	public static NewRelic withApplicationToken(String token) {
		return new NewRelic(token);
	}

	public void start(Context context) {
		Log.i(TAG, "started for " + context.getPackageName());
	}

	public static boolean recordCustomEvent(String eventType, String eventName, Map<String, Object> attributes) {
		Log.i(TAG, "event " + eventType + " " + eventName + " " + attributes);
		return true;
	}

	public static boolean recordBreadcrumb(String name) {
		Log.i(TAG, "breadcrumb " + name);
		return true;
	}

	public static String startInteraction(String name) {
		String id = UUID.randomUUID().toString();
		Log.i(TAG, "interaction started " + name + " " + id);
		return id;
	}

	public static void endInteraction(String id) {
		Log.i(TAG, "interaction ended " + id);
	}

	public static void noticeHttpTransaction(String url, String httpMethod, int statusCode, long startTimeMs,
			long endTimeMs, long bytesSent, long bytesReceived) {
		Log.i(TAG, "http " + httpMethod + " " + url + " " + statusCode + " " + (endTimeMs - startTimeMs) + "ms "
				+ bytesSent + "/" + bytesReceived);
	}

	public static boolean setUserId(String userId) {
		Log.i(TAG, "user " + userId);
		return true;
	}

	public static boolean setAttribute(String name, String value) {
		Log.i(TAG, "attribute " + name + "=" + value);
		return true;
	}

	public static boolean recordHandledException(Exception exception, Map<String, Object> attributes) {
		Log.i(TAG, "handled exception " + exception + " " + attributes);
		return true;
	}
}
