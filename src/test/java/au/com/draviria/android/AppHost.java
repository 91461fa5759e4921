package au.com.draviria.android;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import au.com.draviria.android.activity.home.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the self-service app from its launcher under Robolectric, the way a user does, and prints
 * each screen it reaches. Run it with the README's start command; system properties choose what
 * the user does:
 * mobile, password (typed and signed in with), keep (tick "keep me logged in").
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Activity next;
		while ((next = Device.follow(screen)) != null) {
			screen = next;
			if (screen.findViewById(R.id.doneBtn) != null) {
				print(screen);
				screen.findViewById(R.id.doneBtn).performClick();
			}
		}
		print(screen);
		String mobile = System.getProperty("mobile");
		if (mobile != null && screen.findViewById(R.id.signInBtn) != null) {
			((EditText) screen.findViewById(R.id.mobileNumberTxt)).setText(mobile);
			((EditText) screen.findViewById(R.id.passwordTxt)).setText(System.getProperty("password", ""));
			((CheckBox) screen.findViewById(R.id.keepMeLoggedInChkBox))
					.setChecked(Boolean.getBoolean("keep"));
			screen.findViewById(R.id.signInBtn).performClick();
			Device.runServices();
			next = Device.follow(screen);
			print(next != null ? next : screen);
		}
	}

	private static void print(Activity activity) {
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		System.out.print(Device.screen(activity.getWindow().getDecorView()));
		Device.printDialogs();
	}
}
