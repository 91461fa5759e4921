/*
 * Hosts the usage tab, giving the base activity a new UsageFragment as its main fragment and TAG
 * as its tag.
 */
package au.com.draviria.android.activity.usage;

import android.support.v4.app.Fragment;

import au.com.draviria.android.activity.AbstractFragmentActivity;

public class UsageTabFragmentActivity extends AbstractFragmentActivity
{
    public static final String TAG = "UsageTabFragmentActivity";
    
    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    protected Fragment getNewMainFragment()
    {
        return new UsageFragment();
    }
}
