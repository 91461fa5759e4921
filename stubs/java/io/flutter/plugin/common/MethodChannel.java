/*
 * Stand-in for the Flutter embedding's MethodChannel: registers the app's handler for a channel
 * name on the messenger, and records the calls the app makes to Dart. Written for this project.
 */
package io.flutter.plugin.common;

import androidx.annotation.Nullable;

public class MethodChannel {

	public interface Result {
		void success(@Nullable Object result);

		void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails);

		void notImplemented();
	}

	public interface MethodCallHandler {
		void onMethodCall(MethodCall call, Result result);
	}

	private final BinaryMessenger messenger;
	private final String name;

	public MethodChannel(BinaryMessenger messenger, String name) {
		this.messenger = messenger;
		this.name = name;
	}

	public void setMethodCallHandler(@Nullable MethodCallHandler handler) {
		messenger.setHandler(name, handler);
	}

	public void invokeMethod(String method, @Nullable Object arguments) {
		messenger.invokedOnDart(name, new MethodCall(method, arguments));
	}
}
