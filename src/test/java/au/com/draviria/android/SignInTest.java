/*
 * Checks sign-in from a cold launch. Success with Remember me opens the tabs, stores the password
 * in a form other than its plain text, and lets the next launch go straight to the tabs. A wrong
 * password, empty fields and an unreachable server each end in their own dialog on the login
 * screen.
 */
package au.com.draviria.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.draviria.android.activity.MainTabActivity;
import au.com.draviria.android.activity.home.LoginActivity;
import au.com.draviria.android.activity.home.RememberMeEnum;

import org.junit.Test;

public class SignInTest extends AppTest {

	@Test
	public void signInOpensTheTabsWithHomeShowingThePhoneAndRememberedCredentialsSignInOnTheNextStart()
			throws Exception {
		device.launch();
		device.signIn("0412345678", "secret1", true);
		assertTrue(device.screen instanceof MainTabActivity);
		String home = screen();
		// The number shows grouped 4-3-3, followed by the phone's name, its plan and its balance.
		assertTrue(home, home.contains("0412 345 678\nJo's phone\nSmall $30\n$25.50\n"));
		assertTrue(home, home.contains("1500MB / 3072MB"));

		String kept = device.screen.getSharedPreferences("DraviRia", 0).getString(RememberMeEnum.REMEMBER_ME_PASSWORD.toString(), "");
		// Fails if nothing was kept or if the plain password appears in the stored value.
		assertFalse(kept, kept.isEmpty() || kept.contains("secret1"));

		device.launch();
		assertTrue(device.screen instanceof MainTabActivity);
	}

	@Test
	public void aRefusedOrEmptySignInOrAStoppedServerEndsInTheErrorDialog() throws Exception {
		device.launch();
		device.signIn("0412345678", "wrong", false);
		assertTrue(device.screen instanceof LoginActivity);
		assertTrue(screen(), screen().contains("Sign in failed\nThe mobile number or password is incorrect."));

		device.signIn("", "", false);
		assertTrue(screen(), screen().contains("Please enter your mobile number and password."));

		// With the server stopped, the next sign-in fails at the connection rather than at the
		// credentials.
		server.stop();
		device.signIn("0412345678", "secret1", false);
		assertTrue(screen(), screen().contains("Connection Error\nWe could not reach draviria."));
	}
}
