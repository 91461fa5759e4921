/*
 * Drives the app under Robolectric the way a user would. launch builds the splash activity; each
 * step acts on a view or dialog and then calls settle. settle runs started IntentServices inline,
 * reports WebView page loads, and opens started activities, keeping a stack whose top becomes
 * screen. screen and dump turn a view tree into lines of text that the tests compare, and current
 * picks the tab's own activity inside a TabActivity. opened is static, so the last outside intent
 * survives the Device that saw it.
 */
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

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TabWidget;
import au.com.draviria.android.activity.home.SplashActivity;
import devicekeystore.AndroidKeyStoreProvider;
import org.robolectric.shadows.ShadowDialog;

import android.webkit.WebView;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The device's part under Robolectric: runs the services the app starts, opens the activities it
 * starts, and reads a screen as text.
 */
public final class Device {

	/** The activity on top; for the tabs, MainTabActivity. */
	public Activity screen;

	/** The last intent handed to another app, such as a PDF viewer. */
	public static Intent opened;

	/** The activities that are open, the top first. */
	private final Deque<Activity> stack = new ArrayDeque<Activity>();

	/** Whether each step and screen is printed. */
	public boolean verbose;

	/**
	 * Weak keys let entries disappear along with their WebViews; the value is the last load
	 * already reported for that view.
	 */
	private final Map<View, Object> loaded = new WeakHashMap<View, Object>();

	/**
	 * Runs every started IntentService to the end, on this thread, and delivers its results.
	 */
	public static void runServices() throws Exception {
		Intent intent;
		// Idling first lets posted work issue its startService calls before the queue is read.
		idle();
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			// Intents for other service types are taken off the queue and dropped without running.
			if (IntentService.class.isAssignableFrom(cls)) {
				IntentService service = (IntentService) Robolectric.buildService(cls.asSubclass(IntentService.class), intent)
						.create().get();
				// onHandleIntent is protected, so it is called through reflection on the same
				// thread, and the service finishes before the next intent is read.
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
				service.onDestroy();
			}
			// Results that services post to the main looper, such as ResultReceiver callbacks, are
			// delivered here. Services they start are picked up by the same loop.
			idle();
		}
	}

	/**
	 * Prints the dialog shown last, if it is still showing.
	 */
	public static void printDialogs() {
		String text = dialogText();
		if (!text.isEmpty()) {
			System.out.println("--- dialog ---");
			System.out.print(text);
		}
	}

	/** The texts of the dialog shown last, if it is still showing. */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the newest dialog is read; a dismissed one yields an empty string.
		return dialog != null && dialog.isShowing() ? screen(dialog.getWindow().getDecorView()) : "";
	}

	/**
	 * Tells each WebView's client that its newest page has loaded, as the platform would.
	 */
	private void finishPageLoads(View v) {
		if (v instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) v);
			// Data loaded with a base URL takes precedence over a plain URL load.
			Object load = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL()
					: web.getLastLoadedUrl();
			// put returns the previous value, so onPageFinished fires once for each new load
			// object and never again for one already reported.
			if (load != null && loaded.put(v, load) != load && web.getWebViewClient() != null) {
				web.getWebViewClient().onPageFinished((WebView) v, web.getLastLoadedUrl());
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				finishPageLoads(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** The device has an app that views PDF files. */
	private static void installPdfViewer() {
		Intent view = new Intent(Intent.ACTION_VIEW);
		// This is the same intent that Utility.canDisplayPdf queries, so that check finds this
		// viewer.
		view.setDataAndType(Uri.parse("file:///test.pdf"), "application/pdf");
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "pdf.viewer";
		viewer.activityInfo.name = "pdf.viewer.ViewActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, viewer);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the activity that the given one started last, or null when it started none.
	 */
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		// An intent with no component is meant for another app. It is recorded and printed, and no
		// activity is built for it.
		if (next.getComponent() == null) {
			opened = next;
			System.out.println("--- another app opens: " + next.getAction() + " " + next.getData() + " " + next.getType());
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// setup takes the new activity through create, start and resume before it is returned.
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
		// A view that is not visible hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText, CheckBox and Button all extend TextView, so they must be tested before the
		// plain TextView case. For example, an empty field with hint "Mobile number" prints
		// "[field Mobile number: ]".
		if (v instanceof EditText) {
			EditText e = (EditText) v;
			sb.append("[field ").append(e.getHint() == null ? "" : e.getHint() + ": ").append(e.getText()).append("]\n");
		} else if (v instanceof CheckBox) {
			CheckBox c = (CheckBox) v;
			sb.append(c.isChecked() ? "[x] " : "[ ] ").append(c.getText()).append('\n');
		} else if (v instanceof Button) {
			sb.append("[button ").append(((Button) v).getText()).append("]\n");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ListView) {
			ListView list = (ListView) v;
			// Each adapter row is built fresh, so rows scrolled out of view are printed too. The
			// else-if keeps the list's attached children from printing twice.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				dump(list.getAdapter().getView(i, null, list), sb);
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), sb);
			}
		}
	}

	public void launch() throws Exception {
		// Installs the keystore provider and makes AsyncTasks run inline, before any activity
		// exists.
		AndroidKeyStoreProvider.install();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		installPdfViewer();
		screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		stack.clear();
		stack.push(screen);
		settle();
		// Each screen that has a doneBtn, such as the introduction, is printed and passed by
		// clicking it until a screen without one is reached.
		while (screen.findViewById(R.id.doneBtn) != null) {
			print();
			screen.findViewById(R.id.doneBtn).performClick();
			settle();
		}
		print();
	}

	public void signIn(String mobile, String password, boolean keep) throws Exception {
		// The credential steps run in field order, and the tap comes last so the form is complete.
		step("type:mobileNumberTxt=" + mobile);
		step("type:passwordTxt=" + password);
		step("check:keepMeLoggedInChkBox=" + keep);
		step("click:signInBtn");
	}

	public void step(String step) throws Exception {
		if (verbose) {
			System.out.println(">>> " + step);
		}
		// The step is split at the first ':' only, so arguments may contain colons.
		String[] kv = step.split(":", 2);
		String arg = kv.length > 1 ? kv[1] : "";
		Activity current = current();
		switch (kv[0]) {
		case "restart":
			launch();
			return;
		case "tab":
			TabWidget tabs = ((TabActivity) screen).getTabWidget();
			for (int i = 0; i < tabs.getChildCount(); i++) {
				// A tab is chosen by the text of its label view; if no label matches, the tab
				// stays as it is.
				if (((TextView) tabs.getChildAt(i).findViewById(R.id.tabsText)).getText().equals(arg)) {
					((TabActivity) screen).getTabHost().setCurrentTab(i);
				}
			}
			break;
		case "type":
			// Splitting at the first '=' lets the typed text itself contain '='.
			String[] idText = arg.split("=", 2);
			((EditText) find(current, idText[0])).setText(idText[1]);
			break;
		case "check":
			String[] idValue = arg.split("=", 2);
			((CheckBox) find(current, idValue[0])).setChecked(Boolean.parseBoolean(idValue[1]));
			break;
		case "click":
			find(current, arg).performClick();
			break;
		case "item":
			ListView list = (ListView) find(current, "listView");
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				TextView title = (TextView) row.findViewById(R.id.list_item_title);
				if (title != null && title.getText().toString().equals(arg)) {
					View wrapper = row.findViewById(R.id.wrapperLayout);
					// A row whose wrapperLayout has a click listener handles the click itself.
					// performClick returns false when there is no listener, and then the list's
					// own item click runs. Only the first row with that title is clicked.
					if (wrapper == null || !wrapper.performClick()) {
						list.performItemClick(row, i, i);
					}
					break;
				}
			}
			break;
		case "dialog":
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog) {
				AlertDialog alert = (AlertDialog) dialog;
				// Only the positive and negative buttons are searched, by exact text; a neutral
				// button cannot be pressed this way.
				for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
					Button b = alert.getButton(which);
					if (b != null && b.getText().toString().equals(arg)) {
						b.performClick();
					}
				}
			}
			break;
		case "choose":
			ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			for (int i = 0; i < choices.getAdapter().getCount(); i++) {
				// Clicks the first choice whose text begins with the argument.
				if (choices.getAdapter().getItem(i).toString().startsWith(arg)) {
					choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
					break;
				}
			}
			break;
		case "swipe":
			((uk.co.jasonfry.android.tools.ui.SwipeView) find(current, "swipe_view")).scrollToPage(Integer.parseInt(arg));
			break;
		case "back":
			current.onBackPressed();
			break;
		default:
			throw new IllegalArgumentException("Unknown step " + step);
		}
		// Every step except restart ends by settling and printing, and restart does both inside
		// launch.
		settle();
		print();
	}

	public View find(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A showing dialog is searched first, so ids present in both the dialog and the activity
		// resolve to the dialog's view.
		View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		v = v != null ? v : activity.findViewById(id);
		// Fails when neither the dialog nor the activity has the id, instead of returning null.
		if (v == null) {
			throw new IllegalArgumentException("No view " + idName + " on " + activity.getClass().getSimpleName());
		}
		return v;
	}

	/** Lets the app's services, activity starts and page loads run to the end. */
	private void settle() throws Exception {
		Activity next;
		do {
			// Running services before following activities lets a result that starts a screen be
			// seen within the same pass.
			runServices();
			finishPageLoads(current().getWindow().getDecorView());
			idle();
			// Follows starts made by screen, not by the current tab activity.
			next = follow(screen);
			if (next != null) {
				stack.push(next);
			}
			// Activities that called finish, such as a login screen replaced by the tabs, leave
			// the stack. If the stack empties, the last screen is kept so later calls still have
			// an activity.
			stack.removeIf(Activity::isFinishing);
			screen = stack.isEmpty() ? screen : stack.peek();
		} while (next != null);
	}

	public Activity current() {
		if (screen instanceof TabActivity) {
			// Inside tabs, the activity shown in the chosen tab receives steps and is printed; the
			// TabActivity itself is the fallback.
			Activity tab = ((TabActivity) screen).getLocalActivityManager().getCurrentActivity();
			return tab != null ? tab : screen;
		}
		return screen;
	}

	public void print() {
		if (!verbose) {
			return;
		}
		System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
		if (screen instanceof TabActivity) {
			TabActivity tabActivity = (TabActivity) screen;
			StringBuilder tabs = new StringBuilder("tabs:");
			for (int i = 0; i < tabActivity.getTabWidget().getChildCount(); i++) {
				View tab = tabActivity.getTabWidget().getChildAt(i);
				// Hidden tabs are left out of the tab line, and the chosen tab is shown in
				// brackets.
				if (tab.getVisibility() == View.VISIBLE) {
					String label = ((TextView) tab.findViewById(R.id.tabsText)).getText().toString();
					tabs.append(i == tabActivity.getTabHost().getCurrentTab() ? " [" + label + "]" : " " + label);
				}
			}
			System.out.println(tabs);
		}
		System.out.print(screen(current().getWindow().getDecorView()));
		printDialogs();
	}
}
