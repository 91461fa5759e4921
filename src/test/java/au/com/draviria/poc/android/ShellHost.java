package au.com.draviria.poc.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the Flutter app's Android side under Robolectric, prints each registered channel, then
 * makes the calls given in the system property "calls" the way Dart does and prints each reply and
 * what the app sent back to Dart. A call is "channel method {json arguments}"; calls are
 * separated by ';'. With -Dwidget=true the home-screen widget is placed first and what it shows is
 * printed after each call. A call "device EVENT {json}" is what the device does instead (see
 * Shell.device), such as answering a permission request.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellHost {

	@Test
	public void run() throws Exception {
		Shell shell = new Shell();
		boolean widget = Boolean.getBoolean("widget");
		if (widget) {
			shell.placeWidget();
		}
		System.out.println("=== MainActivity started; channels ===");
		for (String channel : shell.messenger.channels()) {
			System.out.println(channel);
		}
		java.util.Map<io.flutter.plugin.common.BinaryMessenger.Reply, String> pending = new java.util.LinkedHashMap<>();
		for (String call : System.getProperty("calls", "").split(";")) {
			String[] parts = call.trim().split(" ", 3);
			if (parts.length < 2) {
				continue;
			}
			int sent = shell.messenger.invokedOnDart.size();
			System.out.println(">>> " + call.trim());
			if (parts[0].equals("device")) {
				String[] event = call.trim().substring(7).split(" \\{", 2);
				shell.device(event[0], event.length > 1 ? "{" + event[1] : null);
			} else {
				io.flutter.plugin.common.BinaryMessenger.Reply reply = shell.call(parts[0], parts[1], parts.length > 2 ? parts[2] : null);
				System.out.println("reply: " + reply);
				if (!reply.replied) {
					pending.put(reply, parts[0] + " " + parts[1]);
				}
			}
			pending.entrySet().removeIf(p -> {
				if (p.getKey().replied) {
					System.out.println("reply to " + p.getValue() + ": " + p.getKey());
				}
				return p.getKey().replied;
			});
			Intent opened;
			while ((opened = shadowOf(shell.activity).getNextStartedActivity()) != null) {
				System.out.println("opens: " + opened + " " + opened.getExtras());
			}
			for (String invoked : shell.messenger.invokedOnDart.subList(sent, shell.messenger.invokedOnDart.size())) {
				System.out.println("to Dart: " + invoked);
			}
			if (widget) {
				System.out.print("widget:\n" + shell.widget());
			}
		}
	}
}
