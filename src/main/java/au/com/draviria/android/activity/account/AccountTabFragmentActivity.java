/*
 * Tab activity whose main fragment is a new AccountFragment, identified by its TAG constant.
 */
package au.com.draviria.android.activity.account;

import android.support.v4.app.Fragment;

import au.com.draviria.android.activity.AbstractFragmentActivity;

public class AccountTabFragmentActivity extends AbstractFragmentActivity {

	public static final String TAG = "AccountTabFragmentActivity";

	@Override
	protected Fragment getNewMainFragment() {
		return new AccountFragment();
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}

}
