/*
 * On first start, writes the INTRO_SHOWN flag and opens IntroActivity marked as coming from the
 * splash. Later starts go straight to LoginActivity. The splash finishes either way, so back never
 * returns to it.
 */
package au.com.draviria.android.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import au.com.draviria.android.R;

/**
 * The launcher: opens the introduction on the app's first start and the login screen after that.
 */
public class SplashActivity extends Activity {

	private static final String INTRO_SHOWN = "INTRO_SHOWN";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = getSharedPreferences("DraviRia", Context.MODE_PRIVATE);
		Intent intent;
		if (prefs.getBoolean(INTRO_SHOWN, false)) {
			intent = new Intent(this, LoginActivity.class);
		} else {
			// The flag is committed before the intro opens, so leaving the intro early still
			// counts as shown.
			prefs.edit().putBoolean(INTRO_SHOWN, true).commit();
			intent = new Intent(this, IntroActivity.class);
			intent.putExtra(IntroActivity.FROM_SPLASH, true);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.splashfadein, R.anim.splashfadeout);
		finish();
	}
}
