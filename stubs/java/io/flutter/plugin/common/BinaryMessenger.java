/*
 * Stand-in for the Flutter embedding's BinaryMessenger (the Flutter engine is a host program that
 * cannot run here): the host side of the platform channels. A caller sends a method call to a
 * channel the way Dart does and reads the reply; what the app invokes on Dart is recorded.
 * Written for this project.
 */
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {

	/** A reply to a method call: success, error or not implemented. */
	public static class Reply implements MethodChannel.Result {
		public boolean replied;
		public boolean notImplemented;
		public Object value;
		public String errorCode;
		public String errorMessage;

		@Override
		public void success(Object result) {
			replied = true;
			value = result;
		}

		@Override
		public void error(String code, String message, Object details) {
			replied = true;
			errorCode = code;
			errorMessage = message;
		}

		@Override
		public void notImplemented() {
			replied = true;
			notImplemented = true;
		}

		@Override
		public String toString() {
			if (!replied) {
				return "(no reply yet)";
			}
			return notImplemented ? "not implemented" : errorCode != null ? "error " + errorCode + ": " + errorMessage
					: "success " + value;
		}
	}

	private final Map<String, MethodChannel.MethodCallHandler> handlers = new LinkedHashMap<>();

	/** The calls the app made to Dart, each as "channel method arguments". */
	public final List<String> invokedOnDart = new ArrayList<>();

	void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
		handlers.put(channel, handler);
	}

	void invokedOnDart(String channel, MethodCall call) {
		invokedOnDart.add(channel + " " + call.method + " " + call.arguments);
	}

	/** The channels that have a handler. */
	public List<String> channels() {
		return new ArrayList<>(handlers.keySet());
	}

	/** Sends a method call to a channel as Dart does and returns its reply. */
	public Reply send(String channel, String method, Object arguments) {
		Reply reply = new Reply();
		MethodChannel.MethodCallHandler handler = handlers.get(channel);
		if (handler == null) {
			reply.notImplemented();
		} else {
			try {
				handler.onMethodCall(new MethodCall(method, arguments), reply);
			} catch (RuntimeException e) {
				// as the engine does, a handler's exception becomes an error reply
				reply.error("error", e.getMessage(), null);
			}
		}
		return reply;
	}
}
