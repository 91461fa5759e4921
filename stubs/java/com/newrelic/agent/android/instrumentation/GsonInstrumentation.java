/*
 * Stand-in for New Relic's Gson instrumentation (a monitoring service, not served here): hands
 * the call to Gson. Written for this project.
 */
package com.newrelic.agent.android.instrumentation;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class GsonInstrumentation {
	public static String toJson(Gson gson, Object src) {
		return gson.toJson(src);
	}

	public static <T> T fromJson(Gson gson, String json, Type typeOfT) {
		return gson.fromJson(json, typeOfT);
	}
}
