/*
 * Plays the Dart side against a real MainActivity under Robolectric. The constructor builds and
 * sets up the activity and takes its engine's messenger; call() sends method calls with JSON
 * arguments turned into maps and lists, and device() raises the device events the app waits for.
 * Both call() and device() idle the main looper before returning, so work the app posts there has
 * run by the time a test reads the reply or the messages to Dart. placeWidget() must come before
 * widget(), which reads the widget id it stored.
 */
package au.com.draviria.poc.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import au.com.draviria.poc.android.services.SimProvisioningService;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import devicekeystore.AndroidKeyStoreProvider;
import com.salesforce.marketingcloud.messages.inbox.InboxMessage;
import java.util.Arrays;
import org.robolectric.shadows.ShadowActivity;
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
@SuppressWarnings("unchecked")
public final class Shell {

	/**
	 * Every channel's full name is this prefix plus its short name, as call() builds it.
	 */
	public static final String PREFIX = "au.com.draviria/";

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final BinaryMessenger messenger;
	/**
	 * Set by placeWidget and read by widget; it is 0 until a widget is placed.
	 */
	private int widgetId;

	public Shell() {
		// install-time permissions are granted by the device
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		// Installed before the activity is built, so it is in place from the activity's first
		// start.
		AndroidKeyStoreProvider.install();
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
		// Idles the main looper thirty times, 100 ms apart, so widget updates posted from other
		// threads get applied, then waits 2.3 s more and idles once: about 5.3 s in all.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(2300);
		shadowOf(Looper.getMainLooper()).idle();
		return au.com.draviria.android.Device.screen(shadowOf(AppWidgetManager.getInstance(activity)).getViewFor(widgetId));
	}

	/**
	 * What the device does, as "event": "permission granted|denied" answers the last permission
	 * request; "result" runs the activity started for a result and returns its answer; "inbox {json}"
	 * delivers a marketing-cloud message; "esim CODE {int extras}" sends the eSIM download result.
	 */
	public void device(String event, String json) throws JSONException, ClassNotFoundException {
		String[] words = event.split(" ");
		// A null or empty JSON gives an empty map, so events without data still work.
		Map<String, Object> args = json == null || json.isEmpty() ? new HashMap<>() : (Map<String, Object>) toJava(new JSONObject(json));
		switch (words[0]) {
		case "permission":
			// Any second word other than granted counts as denied; the permissions are granted
			// before the answer, so a check made in the callback sees them.
			boolean granted = words[1].equals("granted");
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			if (granted) {
				shadowOf(activity).grantPermissions(request.requestedPermissions);
			}
			// Every requested permission gets the same answer.
			int[] results = new int[request.requestedPermissions.length];
			Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
			break;
		case "result":
			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			// Builds the activity the app started for a result and hands its result code and
			// intent back; an activity that sets nothing returns the default cancelled result.
			Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
					.asSubclass(Activity.class), started.intent).setup().get();
			shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			break;
		case "inbox":
			// Missing custom keys become an empty map, and subject and url stay null unless given.
			Map<String, String> keys = (Map<String, String>) (Map<?, ?>) args.get("customKeys");
			MarketingCloudSdk.getInstance().getInboxMessageManager().deliver(new InboxMessage((String) args.get("id"),
					(String) args.get("title"), (String) args.get("alert"), (String) args.get("subject"), (String) args.get("url"),
					keys == null ? new HashMap<>() : keys));
			break;
		case "esim":
			Intent result = new Intent(SimProvisioningService.resultAction);
			for (Map.Entry<String, Object> e : args.entrySet()) {
				// Each extra is put as an int, so the JSON values must be numbers.
				result.putExtra(e.getKey(), ((Number) e.getValue()).intValue());
			}
			// The second word becomes the ordered broadcast's initial result code, so "esim 0"
			// sends code 0.
			activity.sendOrderedBroadcast(result, null, null, null, Integer.parseInt(words[1]), null, null);
			break;
		default:
			throw new IllegalArgumentException("Unknown device event " + event);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls a method of a channel ("secure_storage", not its full name) with JSON arguments. */
	public BinaryMessenger.Reply call(String channel, String method, String jsonArguments) throws JSONException {
		// A null or empty JSON sends no arguments at all, rather than an empty map.
		Object arguments = jsonArguments == null || jsonArguments.isEmpty() ? null : toJava(new JSONObject(jsonArguments));
		BinaryMessenger.Reply reply = messenger.send(PREFIX + channel, method, arguments);
		shadowOf(Looper.getMainLooper()).idle();
		return reply;
	}

	/**
	 * Converts recursively: objects become HashMaps, arrays become ArrayLists, JSONObject.NULL
	 * becomes null, and other values pass through unchanged, so {"a":[1,null]} gives {a=[1,
	 * null]}.
	 */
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
