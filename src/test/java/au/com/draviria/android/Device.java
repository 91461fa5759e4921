package au.com.draviria.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The device's part under Robolectric: runs the services the app starts, opens the activities it
 * starts, and reads a screen as text.
 */
public final class Device {

	private Device() {
	}

	/**
	 * Runs every started IntentService to the end, on this thread, and delivers its results.
	 */
	public static void runServices() throws Exception {
		Intent intent;
		idle();
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(cls)) {
				IntentService service = (IntentService) Robolectric.buildService(cls.asSubclass(IntentService.class), intent)
						.create().get();
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
				service.onDestroy();
			}
			idle();
		}
	}

	/**
	 * Prints the dialog shown last, if it is still showing.
	 */
	public static void printDialogs() {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("--- dialog ---");
			System.out.print(screen(dialog.getWindow().getDecorView()));
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the activity that the given one started last, or null when it started none.
	 */
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The texts of the shown views, one line each, in layout order.
	 */
	public static String screen(View root) {
		StringBuilder sb = new StringBuilder();
		dump(root, sb);
		return sb.toString();
	}

	private static void dump(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof EditText) {
			EditText e = (EditText) v;
			sb.append("[field ").append(e.getHint()).append(": ").append(e.getText()).append("]\n");
		} else if (v instanceof CheckBox) {
			CheckBox c = (CheckBox) v;
			sb.append(c.isChecked() ? "[x] " : "[ ] ").append(c.getText()).append('\n');
		} else if (v instanceof Button) {
			sb.append("[button ").append(((Button) v).getText()).append("]\n");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), sb);
			}
		}
	}
}
