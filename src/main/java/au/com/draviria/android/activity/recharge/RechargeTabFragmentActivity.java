/*
 * Hosts the recharge tab by giving the base fragment activity a new RechargeFragment as its main
 * fragment, along with a fixed tag string.
 */
package au.com.draviria.android.activity.recharge;

import android.support.v4.app.Fragment;

import au.com.draviria.android.activity.AbstractFragmentActivity;

public class RechargeTabFragmentActivity extends AbstractFragmentActivity {

    public final static String TAG = "RechargeTabFragmentActivity";

    @Override
    protected Fragment getNewMainFragment() {
        return new RechargeFragment();
    }


    @Override
    protected String getTag() {
        return TAG;
    }
}
