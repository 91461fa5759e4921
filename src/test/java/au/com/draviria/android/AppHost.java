package au.com.draviria.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the self-service app from its launcher under Robolectric, the way a user does, and prints
 * each screen it reaches. System properties say what the user does (see the README):
 * mobile, password, keep: typed on the login screen, then Sign in is tapped;
 * steps: further actions, separated by ';'.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		Device device = new Device();
		device.verbose = true;
		device.launch();
		if (System.getProperty("mobile") != null) {
			device.signIn(System.getProperty("mobile"), System.getProperty("password", ""), Boolean.getBoolean("keep"));
		}
		for (String step : System.getProperty("steps", "").split(";")) {
			if (!step.trim().isEmpty()) {
				device.step(step.trim());
			}
		}
	}
}
