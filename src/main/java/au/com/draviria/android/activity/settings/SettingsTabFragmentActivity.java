/*
 * Hosts a new SettingsFragment as its main fragment and reports its own tag to the base activity.
 */
package au.com.draviria.android.activity.settings;

import android.support.v4.app.Fragment;

import au.com.draviria.android.activity.AbstractFragmentActivity;

public class SettingsTabFragmentActivity extends AbstractFragmentActivity {

    public static final String TAG = "SettingsTabFragmentActivity";

    public static final int DIALOG_TEXT_ENTRY = 7;

    @Override
    protected Fragment getNewMainFragment() {
        return new SettingsFragment();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
