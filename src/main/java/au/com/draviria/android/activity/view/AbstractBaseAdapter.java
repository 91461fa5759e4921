/*
 * Gives adapters one helper that picks a list cell's background from its position, so consecutive
 * cells read as one rounded group.
 */
package au.com.draviria.android.activity.view;

import android.view.View;
import android.widget.BaseAdapter;

import au.com.draviria.android.R;

public abstract class AbstractBaseAdapter extends BaseAdapter {

	/**
	 * Sets up a list-item background based on its position
	 * 
	 * @param v
	 * @param position
	 */
	public void setupCellBackground(View v, int position) {
		final int size = getCount();
		// A lone item needs both ends rounded, so this test must come before the plain
		// position-zero check.
		if (position == 0 && size == 1) {
			v.setBackgroundResource(R.drawable.selector_rounded_corner_both);
		} else if (position == 0) {
			v.setBackgroundResource(R.drawable.selector_rounded_corner_top);
		} else if (position == size - 1) {
			v.setBackgroundResource(R.drawable.selector_rounded_corner_bottom);
		} else {
			v.setBackgroundResource(R.drawable.selector_no_rounded_corner_middle);
		}
	}
}
