/*
 * Stand-in for the Flutter embedding's MethodCall: a method name and its arguments. Written for
 * this project.
 */
package io.flutter.plugin.common;

import androidx.annotation.Nullable;

import java.util.Map;

public final class MethodCall {
	public final String method;
	public final Object arguments;

	public MethodCall(String method, Object arguments) {
		this.method = method;
		this.arguments = arguments;
	}

	/** The argument under the key, when the arguments are a map. */
	@SuppressWarnings("unchecked")
	@Nullable
	public <T> T argument(String key) {
		return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
	}
}
