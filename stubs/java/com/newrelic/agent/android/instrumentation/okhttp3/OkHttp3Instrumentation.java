/*
 * Stand-in for New Relic's OkHttp instrumentation (a monitoring service, not served here): hands
 * the call to OkHttp. Written for this project.
 */
package com.newrelic.agent.android.instrumentation.okhttp3;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class OkHttp3Instrumentation {
	public static Request build(Request.Builder builder) {
		return builder.build();
	}

	public static Response.Builder body(Response.Builder builder, ResponseBody body) {
		return builder.body(body);
	}
}
