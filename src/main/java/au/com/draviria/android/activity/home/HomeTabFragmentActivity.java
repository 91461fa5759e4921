/*
 * Hosts HomeFragment as the main fragment and acts as its route to DraviriaAPIService.
 * refreshBalance starts a REFRESH_BALANCE command for one phone. A broadcast receiver, registered
 * after the superclass's receivers, turns each REFRESH_MODEL notification into a
 * HomeFragment.refreshModel call. onDestroy unregisters that receiver.
 */
package au.com.draviria.android.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

import au.com.draviria.android.activity.AbstractFragmentActivity;
import au.com.draviria.android.model.Phone;
import au.com.draviria.android.service.DraviriaAPIService;
import au.com.draviria.android.service.DetachableResultReceiver;
import au.com.draviria.android.service.enums.APICommandEnum;
import au.com.draviria.android.service.enums.IntentEnum;
import au.com.draviria.android.service.enums.NotificationEnum;

public class HomeTabFragmentActivity extends AbstractFragmentActivity {

	public static final String TAG = "HomeTabFragmentActivity";
	private BroadcastReceiver hmReceiver;

	@Override
	protected Fragment getNewMainFragment() {
		return new HomeFragment();
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	/**
	 * Results go to the receiver passed in, not to this activity; HomeFragment passes its own
	 * mReceiver. The phone travels as an intent extra.
	 */
	public void refreshBalance(Phone phone, DetachableResultReceiver mReceiver) {
		Intent intent = new Intent(this, DraviriaAPIService.class);
		intent.putExtra(IntentEnum.RECEIVER.name(), mReceiver);
		intent.putExtra(IntentEnum.COMMAND.name(), APICommandEnum.REFRESH_BALANCE);
		intent.putExtra(IntentEnum.PHONE.name(), phone);
		startService(intent);
	}

	@Override
	protected void registerBroadcastReciever() {
		super.registerBroadcastReciever();

		IntentFilter filter = new IntentFilter();
		filter.addAction(NotificationEnum.REFRESH_MODEL.toString());

		hmReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The fragment is found under the tag "currentFragment", and the cast requires it
				// to be a HomeFragment.
				if (intent.getAction().equals(
						NotificationEnum.REFRESH_MODEL.toString())) {
					// refresh the HomeFragment
					HomeFragment hf = (HomeFragment) getSupportFragmentManager()
							.findFragmentByTag("currentFragment");
					hf.refreshModel();
				}
			}
		};
		registerReceiver(hmReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in registerBroadcastReciever; Android throws if
		// asked to unregister a receiver that was never registered.
		unregisterReceiver(hmReceiver);
	}	
}
