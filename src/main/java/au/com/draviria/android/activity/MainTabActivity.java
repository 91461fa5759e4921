/*
 * Hosts the app's main tab screen. It builds the Home, My Plan, Recharge, Usage, Settings and
 * Account tabs from the current client, hides some of them by plan type, and swaps each tab's
 * plain and selected icons as tabs are touched or changed. Model refreshes go to
 * DraviriaAPIService with mReceiver attached, either on resume once REFRESH_TIME has passed or on
 * a shake, and the service's status results drive the shared progress dialog and error alerts.
 * Broadcasts can force the Home tab and pass on refresh requests. onCreate must run first, since
 * it creates mReceiver and the broadcast receiver that onResume, onPause and onDestroy rely on.
 */
package au.com.draviria.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import au.com.draviria.android.R;
import au.com.draviria.android.activity.home.LoginActivity;
import au.com.draviria.android.activity.view.ShakeEventListener;
import au.com.draviria.android.model.Client;
import au.com.draviria.android.schema.ErrorResponse;
import au.com.draviria.android.service.DraviriaAPIService;
import au.com.draviria.android.service.DraviriaService;
import au.com.draviria.android.service.DetachableResultReceiver;
import au.com.draviria.android.service.enums.APICommandEnum;
import au.com.draviria.android.service.enums.IntentEnum;
import au.com.draviria.android.service.enums.NotificationEnum;

import com.flurry.android.FlurryAgent;

public class MainTabActivity extends TabActivity implements DetachableResultReceiver.Receiver {

	private static final String TAG = "MainTabActivity";

	/**
	 * Created and registered only when onCreate finds a client, so it stays null on the logout
	 * path.
	 */
	private ShakeEventListener mSensorListener;

	/**
	 * Null unless a client was found in onCreate, which is why onDestroy checks it before
	 * unregistering.
	 */
	private SensorManager mSensorManager;

	/**
	 * Built lazily and reused across running results, then set back to null on dismiss so the next
	 * show builds a new one.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Passed to DraviriaAPIService as the RECEIVER extra; it points at this activity between
	 * onCreate/onResume and onPause/onDestroy.
	 */
	protected DetachableResultReceiver mReceiver;

	/**
	 * Set in onDestroy so that later show or dismiss calls leave the dialog alone.
	 */
	private boolean destroyed = false;

	private BroadcastReceiver receiver;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d(TAG, "onRestoreInstanceState called");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState called");
		super.onSaveInstanceState(outState);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 * 
	 * On Resume we reattach the receiver and refresh the model if the last
	 * refresh is older than the refresh time
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Reattaches the receiver that onPause cleared, so results from the service started below
		// reach onReceiveResult.
		mReceiver.setReceiver(this);

		//Only check when the model has been refreshed before
		if (DraviriaService.getInstance().getLastModelRefresh() != null) {

			//Compute time in milliseconds since last refresh
			long elapsedTime = System.currentTimeMillis()
					- DraviriaService.getInstance().getLastModelRefresh().getTime();

			// For example, with the last refresh at time t, a resume at t + REFRESH_TIME + 1 ms
			// starts a refresh, while one at exactly t + REFRESH_TIME does not.
			if (elapsedTime > DraviriaAPIService.REFRESH_TIME) {
				Log.d(TAG, "About to refresh");
				Intent intent = new Intent(this, DraviriaAPIService.class);
				intent.putExtra(IntentEnum.RECEIVER.name(), mReceiver);
				intent.putExtra(IntentEnum.COMMAND.name(), APICommandEnum.REFRESH_MODEL);
				intent.putExtra(IntentEnum.MOBILE_NO.name(), DraviriaService.getInstance()
						.getCurrentMobile());
				intent.putExtra(IntentEnum.PASSWORD.name(), DraviriaService.getInstance()
						.getCurrentPassword());
				// These are the same extras that shakingStopped sends.
				intent.putExtra(IntentEnum.KEEP_ME_LOGGED_IN_NOT_NULL.name(), false);
				this.startService(intent);
			}
		}
	}

	@Override
	public boolean onReceiveResult(int resultCode, Bundle resultData) {

		// STATUS_RUNNING calls command.getDialogMsg(), so every "running" result must carry COMMAND.
		// Other codes are ignored, and the method always returns true.
		APICommandEnum command = (APICommandEnum) resultData
				.getSerializable(IntentEnum.COMMAND.name());

		switch (resultCode) {
		case DraviriaAPIService.STATUS_RUNNING:
			this.showProgressDialog(command.getDialogMsg());
			break;
		case DraviriaAPIService.STATUS_ERROR:
			// The dialog is dismissed before the alert is built so it does not stay over the error
			// message.
			this.dismissProgressDialog();
			this.handleErrorResponse(resultData);
			break;
		case DraviriaAPIService.STATUS_FINISHED:
			this.dismissProgressDialog();
			break;
		}
		return true;
	}

	/**
	 * Displays a progress dialog with an appropriate message
	 * @param message the message to be displayed in the progress dialog
	 */
	public void showProgressDialog(String message) {

		//Create dialog if we haven't the first time
		if (progressDialog == null) {
			// The dialog is indeterminate and cannot be cancelled, so it stays up until a finished
			// or error result dismisses it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}

		// The message is updated even when the dialog is not shown, so a reused dialog always
		// carries the latest command's text.
		progressDialog.setMessage(message);
		// Showing is skipped once the activity is destroyed or finishing, because its window is
		// going away.
		if (!destroyed && !this.isFinishing()) {
			progressDialog.show();
		}
	}

	/**
	 * Dismisses the progress dialog
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null && !destroyed) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}	

	protected void handleErrorResponse(Bundle resultData) {

		// The key is read as a raw Object, and the instanceof test below also handles a missing
		// entry.
		Object obj = resultData.get("errorResponse");
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

		if (obj != null && obj instanceof ErrorResponse) {
			ErrorResponse er = (ErrorResponse) obj;
			dlgAlert.setMessage(er.getError());
			dlgAlert.setTitle(er.getErrorHeadline());

			APICommandEnum command = (APICommandEnum) resultData.getSerializable(IntentEnum.COMMAND
					.name());

			//Log out if refreshing the model failed
			if (command == APICommandEnum.REFRESH_MODEL) {
				Log.d(TAG, "Error response for refresh model so logging out");
				DraviriaService.getInstance().logout(this, false);
			}

		} else {
			// Without an ErrorResponse, the plain text extra becomes the message under a generic
			// title.
			dlgAlert.setMessage(resultData.getString(Intent.EXTRA_TEXT));
			dlgAlert.setTitle("Unknown Error");
		}

		dlgAlert.setPositiveButton("OK", null);
		dlgAlert.setCancelable(true);
		dlgAlert.create().show();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Set top level content view
		this.setContentView(R.layout.main_tab_activity);

		//Register the broadcaster on create
		this.registerBroadcastReciever();

		//Prepare receiver for any IntentServices called
		mReceiver = new DetachableResultReceiver(new Handler());
		mReceiver.setReceiver(this);

		Client client = DraviriaService.getInstance().getClient();

		//Without a client, log out and return to the login screen
		if (client == null) {
			// The activity logs out, opens LoginActivity and finishes without building any tabs or
			// starting the shake listener.
			Log.d(TAG, "Null client found - aborting onCreate and soft logging out");
			DraviriaService.getInstance().logout(this, false);
			Intent mainIntent = new Intent(this, LoginActivity.class);
			startActivity(mainIntent);

			// Custom animation for starting the android activity.
			overridePendingTransition(R.anim.splashfadein, R.anim.splashfadeout);
			finish();
		} else {

			// Set up the tabs

			TabHost tabs = getTabHost();

			// setup Home tab
			TabHost.TabSpec tab = tabs.newTabSpec("HomeTabFragmentActivity");
			ComponentName homeActivity = new ComponentName("au.com.draviria.android",
					"au.com.draviria.android.activity.home.HomeTabFragmentActivity");
			tab.setContent(new Intent().setComponent(homeActivity));
			tab.setIndicator(
					createTabView("Home", getResources().getDrawable(R.drawable.ic_tab_home),
							getResources().getDrawable(R.drawable.ic_tab_home_selected)));
			tabs.addTab(tab);

			// setup My Plan tab
			tab = tabs.newTabSpec("MyPlanTabFragmentActivity");
			ComponentName myPlanActivity = new ComponentName("au.com.draviria.android",
					"au.com.draviria.android.activity.myplan.MyPlanTabFragmentActivity");
			tab.setContent(new Intent().setComponent(myPlanActivity));
			tab.setIndicator(
					createTabView("My Plan", getResources().getDrawable(R.drawable.ic_tab_my_plan),
							getResources().getDrawable(R.drawable.ic_tab_my_plan_selected)));
			tabs.addTab(tab);

			// Only non-postpaid clients get a Recharge tab, which shifts every later tab index up
			// by one.
			if (!client.isPostPaid()) {
				// setup Recharge tab
				tab = tabs.newTabSpec("RechargeTabFragmentActivity");
				ComponentName recharcheActivity = new ComponentName("au.com.draviria.android",
						"au.com.draviria.android.activity.recharge.RechargeTabFragmentActivity");
				tab.setContent(new Intent().setComponent(recharcheActivity));
				tab.setIndicator(
						createTabView("Recharge",
								getResources().getDrawable(R.drawable.ic_tab_recharge),
								getResources().getDrawable(R.drawable.ic_tab_recharge_selected)));
				tabs.addTab(tab);
			}

			// setup Usage tab
			tab = tabs.newTabSpec("UsageTabFragmentActivity");
			ComponentName usageActivity = new ComponentName("au.com.draviria.android",
					"au.com.draviria.android.activity.usage.UsageTabFragmentActivity");
			tab.setContent(new Intent().setComponent(usageActivity));
			tab.setIndicator(
					createTabView("Usage", getResources().getDrawable(R.drawable.ic_tab_usage),
							getResources().getDrawable(R.drawable.ic_tab_usage_selected)));
			tabs.addTab(tab);

			// Setup Settings Tab
			tab = tabs.newTabSpec("SettingsTabFragmentActivity");
			ComponentName settingsActivity = new ComponentName("au.com.draviria.android",
					"au.com.draviria.android.activity.settings.SettingsTabFragmentActivity");
			tab.setContent(new Intent().setComponent(settingsActivity));
			tab.setIndicator(
					createTabView("Settings",
							getResources().getDrawable(R.drawable.ic_tab_settings),
							getResources().getDrawable(R.drawable.ic_tab_settings_selected)));
			tabs.addTab(tab);

			// At this point a non-postpaid client has five tabs, so index 4 is Settings, and it is
			// hidden.
			if (!client.isPostPaid()) {
				tabs.getTabWidget().getChildAt(4).setVisibility(View.GONE);
			}

			// setup Account tab
			tab = tabs.newTabSpec("AccountTabFragmentActivity");
			ComponentName accountActivity = new ComponentName("au.com.draviria.android",
					"au.com.draviria.android.activity.account.AccountTabFragmentActivity");
			tab.setContent(new Intent().setComponent(accountActivity));
			tab.setIndicator(
					createTabView("Account",
							getResources().getDrawable(R.drawable.ic_tab_account),
							getResources().getDrawable(R.drawable.ic_tab_account_selected)));
			tabs.addTab(tab);

			// A postpaid client has five tabs, so Account is at index 4; a non-postpaid client has
			// six, so Account is at index 5.
			if (client.isPostPaid()) {
				tabs.getTabWidget().getChildAt(4).setVisibility(View.GONE);
			} else {
				tabs.getTabWidget().getChildAt(5).setVisibility(View.GONE);
			}

			try {
				// On platforms without these methods, the NoSuchMethodError is caught and the
				// default divider and strip stay.
				getTabWidget().setDividerDrawable(null);
				getTabWidget().setStripEnabled(false);
			} catch (NoSuchMethodError e) {
				// Not available on older platforms
			}

			// Marks the newly current tab as selected by hiding its plain icon and showing its
			// selected icon.
			TabHost.OnTabChangeListener tb = new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
					Log.d(TAG, "Changed Tab to " + tabId);

					View view = getTabWidget().getChildTabViewAt(
							MainTabActivity.this.getTabHost().getCurrentTab());
					ImageView ivv = (ImageView) view.findViewById(R.id.tabsIcon);
					ImageView sivv = (ImageView) view.findViewById(R.id.tabsSelectedIcon);
					ivv.setVisibility(View.GONE);
					sivv.setVisibility(View.VISIBLE);
				}
			};

			getTabHost().setOnTabChangedListener(tb);
			setDefaultTab(0);
			getTabHost().setCurrentTab(0);
			// The listener is called directly so the Home tab starts with its selected icon
			// showing.
			tb.onTabChanged("HomeTabFragmentActivity");

			// Turn on listener for shake
			mSensorListener = new ShakeEventListener();
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			// The accelerometer is sampled at UI rate and feeds ShakeEventListener until onDestroy
			// unregisters it.
			mSensorManager.registerListener(mSensorListener,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);

			mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

				@Override
				public void onShake() {
					// Each shake starts a model refresh, whatever the time since the last one.
					shakingStopped();
				}
			});
		}

	}

	private View createTabView(String text, Drawable icon, Drawable selectedIcon) {

		LayoutInflater inflater = LayoutInflater.from(this);
		// Each tab view holds a text label and two stacked icons, and exactly one of the two icons
		// is meant to be visible.
		View view = inflater.inflate(R.layout.tabs_bg, null);

		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);

		final ImageView iv = (ImageView) view.findViewById(R.id.tabsIcon);
		iv.setImageDrawable(icon);

		final ImageView siv = (ImageView) view.findViewById(R.id.tabsSelectedIcon);
		siv.setImageDrawable(selectedIcon);

		// On touch, the current tab reverts to its plain icon and this tab shows its selected
		// icon, so the highlight moves before the tab switch happens.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View view = getTabWidget().getChildTabViewAt(
						MainTabActivity.this.getTabHost().getCurrentTab());
				ImageView ivv = (ImageView) view.findViewById(R.id.tabsIcon);
				ImageView sivv = (ImageView) view.findViewById(R.id.tabsSelectedIcon);
				ivv.setVisibility(View.VISIBLE);
				sivv.setVisibility(View.GONE);

				iv.setVisibility(View.GONE);
				siv.setVisibility(View.VISIBLE);

				// Returning false leaves the touch unconsumed, so the tab widget still handles it
				// and switches tabs.
				return false;
			}
		});

		return view;

	}

	/**
	 * Each of the three actions clears the tab highlights and switches to Home; two of them also
	 * send a follow-up refresh broadcast.
	 */
	protected void registerBroadcastReciever() {
		IntentFilter filter = new IntentFilter();

		filter.addAction(NotificationEnum.SHOW_HOME_TAB.toString());
		filter.addAction(NotificationEnum.SHOW_HOME_TAB_REFRESH_MODEL.toString());
		filter.addAction(NotificationEnum.SHOW_HOME_TAB_REFRESH_VIEW_FROM_MODEL.toString());

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals(NotificationEnum.SHOW_HOME_TAB.toString())) {
					// Highlights are cleared first so that only Home is marked once the tab change
					// listener runs.
					deselectTabs();
					getTabHost().setCurrentTab(0);
				}

				else if (intent.getAction().equals(
						NotificationEnum.SHOW_HOME_TAB_REFRESH_MODEL.toString())) {

					deselectTabs();
					getTabHost().setCurrentTab(0);

					final Intent i = new Intent(NotificationEnum.REFRESH_MODEL.toString());
					// The refresh request is sent on as a broadcast rather than to the service
					// here.
					sendBroadcast(i);
				}

				else if (intent.getAction().equals(
						NotificationEnum.SHOW_HOME_TAB_REFRESH_VIEW_FROM_MODEL.toString())) {

					deselectTabs();
					getTabHost().setCurrentTab(0);

					final Intent i = new Intent(
							NotificationEnum.REFRESH_VIEW_FROM_MODEL.toString());
					sendBroadcast(i);
				}
			}
		};

		registerReceiver(receiver, filter);
	}

	public void deselectTabs() {
		// Every tab, hidden ones included, is reset to its plain icon.
		for (int i = 0; i < getTabWidget().getChildCount(); i++) {
			View view = getTabWidget().getChildTabViewAt(i);
			ImageView ivv = (ImageView) view.findViewById(R.id.tabsIcon);
			ImageView sivv = (ImageView) view.findViewById(R.id.tabsSelectedIcon);
			ivv.setVisibility(View.VISIBLE);
			sivv.setVisibility(View.GONE);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 *  
	 * Detach from the result receiver while this activity is paused
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// While paused the activity is detached, and onResume attaches it again.
		mReceiver.setReceiver(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {

			//Clean up the various stores of receivers and valid UI elements etc
			unregisterReceiver(receiver);
			if (mSensorManager != null) {
				mSensorManager.unregisterListener(mSensorListener);
			}
			mReceiver.setReceiver(null);
			// The flag is set before the dismiss below, so any later dismissProgressDialog call
			// does nothing.
			destroyed = true;

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

		} catch (IllegalArgumentException e) {
			// Receiver was never registered so don't need to
			// do anything
		} catch (Exception e) {
			// ignored
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each analytics session started here is closed in onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Handles a shaking stop event - we then refresh the model by calling out again
	 */
	public void shakingStopped() {

		Log.d(TAG, "shakingStopped - About to refresh");
		// Unlike onResume, this sends the refresh without checking when the model was last
		// refreshed, and the progress dialog appears once the service reports that it is running.
		Intent intent = new Intent(this, DraviriaAPIService.class);
		intent.putExtra(IntentEnum.RECEIVER.name(), mReceiver);
		intent.putExtra(IntentEnum.COMMAND.name(), APICommandEnum.REFRESH_MODEL);
		intent.putExtra(IntentEnum.MOBILE_NO.name(), DraviriaService.getInstance().getCurrentMobile());
		intent.putExtra(IntentEnum.PASSWORD.name(), DraviriaService.getInstance().getCurrentPassword());
		intent.putExtra(IntentEnum.KEEP_ME_LOGGED_IN_NOT_NULL.name(), false);
		startService(intent);
	}

}
