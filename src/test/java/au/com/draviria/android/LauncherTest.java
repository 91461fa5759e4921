/*
 * Drives the launcher through two starts in one test: the first start goes splash, intro, then
 * login, and a second splash started afterwards hands over straight to the login screen.
 */
package au.com.draviria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import au.com.draviria.android.activity.home.IntroActivity;
import au.com.draviria.android.activity.home.LoginActivity;
import au.com.draviria.android.activity.home.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void firstStartShowsTheIntroThenLoginAndLaterStartsGoStraightToLogin() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The intro is the activity the splash started, followed by Device.follow from the splash.
		Activity intro = Device.follow(splash);
		assertTrue(intro instanceof IntroActivity);

		intro.findViewById(R.id.doneBtn).performClick();
		Activity login = Device.follow(intro);
		assertTrue(login instanceof LoginActivity);
		// Reads the login window's rendered text, where fields and buttons appear in brackets with
		// their labels.
		String screen = Device.screen(login.getWindow().getDecorView());
		assertTrue(screen, screen.contains("[field Mobile number: ]") && screen.contains("[button Sign in]"));

		// Built in the same test, so whatever the first run stored is still there; only the start
		// request is checked, and the login screen is not built this time.
		Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
