package au.com.draviria.poc.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Dart side under Robolectric: starts MainActivity and calls its platform channels the way
 * Dart does, with arguments written as JSON.
 */
public final class Shell {

	public static final String PREFIX = "au.com.draviria/";

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final BinaryMessenger messenger;
	private int widgetId;

	public Shell() {
		// install-time permissions are granted by the device
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
	}

	/** Places the home-screen widget, as a user does, and returns its id. */
	public int placeWidget() {
		widgetId = shadowOf(AppWidgetManager.getInstance(activity)).createWidget(
				au.com.draviria.poc.android.receivers.DraviriaWidgetReceiver.class, R.layout.widget_layout_sign_in);
		return widgetId;
	}

	/** What the placed widget shows, once the renders the app has started are done. */
	public String widget() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(2300);
		shadowOf(Looper.getMainLooper()).idle();
		return au.com.draviria.android.Device.screen(shadowOf(AppWidgetManager.getInstance(activity)).getViewFor(widgetId));
	}

	/** Calls a method of a channel ("secure_storage", not its full name) with JSON arguments. */
	public BinaryMessenger.Reply call(String channel, String method, String jsonArguments) throws JSONException {
		Object arguments = jsonArguments == null || jsonArguments.isEmpty() ? null : toJava(new JSONObject(jsonArguments));
		BinaryMessenger.Reply reply = messenger.send(PREFIX + channel, method, arguments);
		shadowOf(Looper.getMainLooper()).idle();
		return reply;
	}

	private static Object toJava(Object json) throws JSONException {
		if (json instanceof JSONObject) {
			Map<String, Object> map = new HashMap<>();
			for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, toJava(((JSONObject) json).get(key)));
			}
			return map;
		}
		if (json instanceof JSONArray) {
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < ((JSONArray) json).length(); i++) {
				list.add(toJava(((JSONArray) json).get(i)));
			}
			return list;
		}
		return json == JSONObject.NULL ? null : json;
	}
}
