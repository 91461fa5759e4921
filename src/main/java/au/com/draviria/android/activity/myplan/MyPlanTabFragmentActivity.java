/*
 * Tab activity whose main fragment is a new MyPlanFragment, identified by the TAG constant.
 */
package au.com.draviria.android.activity.myplan;

import android.support.v4.app.Fragment;

import au.com.draviria.android.activity.AbstractFragmentActivity;

public class MyPlanTabFragmentActivity extends AbstractFragmentActivity {

	public static final String TAG = "MyPlanTabFragmentActivity";
	
	@Override
	protected Fragment getNewMainFragment() {
		return new MyPlanFragment();
	}

	@Override
	protected String getTag() {
		return TAG;
	}

}
