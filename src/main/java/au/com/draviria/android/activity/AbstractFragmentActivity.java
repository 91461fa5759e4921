/*
 * Hosts a tab's screens in one container. onCreate puts the main fragment there, and navigateTo
 * replaces it and records the step on the back stack, so back returns to the previous screen. Each
 * fragment goes in under the tag "currentFragment", which is how the broadcast registered in
 * onCreate finds the visible screen and asks it to redraw from the model; onDestroy unregisters
 * that broadcast receiver. Logout, with or without confirmation, ends on the login screen with
 * this activity or its parent finished.
 */
package au.com.draviria.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import au.com.draviria.android.R;
import au.com.draviria.android.activity.home.LoginActivity;
import au.com.draviria.android.service.DraviriaService;
import au.com.draviria.android.service.enums.NotificationEnum;

/**
 * Content of one tab: shows the tab's main fragment and the fragments navigated to from it, with
 * back returning through them.
 */
public abstract class AbstractFragmentActivity extends FragmentActivity {

	private BroadcastReceiver receiver;

	protected abstract Fragment getNewMainFragment();

	protected abstract String getTag();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity);
		// On recreation the fragment manager restores the fragments itself; adding again here
		// would stack a second main fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragmentContainer, getNewMainFragment(), "currentFragment").commit();
		}
		registerBroadcastReciever();
	}

	/**
	 * The replacing fragment takes the same tag, so lookups by "currentFragment" find the newest
	 * screen.
	 */
	public void navigateTo(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentContainer, fragment, "currentFragment")
				.addToBackStack(getTag()).commit();
	}

	protected void registerBroadcastReciever() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Fragment current = getSupportFragmentManager().findFragmentByTag("currentFragment");
				// Skips fragments whose view is not created yet or already destroyed, since
				// redrawing works on views.
				if (current instanceof AbstractFragment && current.getView() != null) {
					((AbstractFragment) current).refreshViewFromModel();
				}
			}
		};
		registerReceiver(receiver, new IntentFilter(NotificationEnum.REFRESH_VIEW_FROM_MODEL.toString()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; a receiver left registered after destroy is
		// leaked.
		unregisterReceiver(receiver);
	}

	public void showLogoutDialog() {
		new AlertDialog.Builder(this).setTitle("Logout")
				.setMessage("Are you sure you want to logout?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DraviriaService.getInstance().logout(AbstractFragmentActivity.this);
						showLogin();
					}
				}).setNegativeButton("No", null).create().show();
	}

	/**
	 * Drops the session but keeps the remembered credentials, and returns to the login screen.
	 */
	public void softLogout() {
		DraviriaService.getInstance().logout(this, false);
		showLogin();
	}

	private void showLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP drops activities above an existing login screen. The parent is finished when
		// this activity runs embedded in a tab host; otherwise the activity finishes itself.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		(getParent() != null ? getParent() : this).finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 123 gives an indeterminate "Loading" dialog; other ids go to the default handling.
		if (id == 123) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setIndeterminate(true);
			dialog.setMessage("Loading");
			return dialog;
		}
		return super.onCreateDialog(id);
	}
}
