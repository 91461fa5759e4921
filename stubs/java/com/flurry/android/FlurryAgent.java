/*
 * Stand-in for Flurry's FlurryAgent, an analytics service that no registry serves with these
 * members: a plain stand-in that writes sessions and events to the log. Written for this project.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session started for " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session ended");
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "event " + eventId + (parameters == null ? "" : " " + parameters));
	}
}
