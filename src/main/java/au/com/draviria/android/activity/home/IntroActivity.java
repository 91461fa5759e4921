/*
 * Runs a five-page swipeable intro. onCreate inflates five page layouts, gives the SwipeView one
 * empty FrameLayout page per view and fills all five pages. It then attaches a page-change
 * listener and links the PageControl indicator. On each page change, the listener refills the page
 * next to the new position and empties the page on the far side of the old one. Both the Done
 * button and Back leave through onBackPressed, which goes to LoginActivity when the screen was
 * opened with FROM_SPLASH.
 */
package au.com.draviria.android.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import au.com.draviria.android.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

public class IntroActivity extends Activity {

	/**
	 * Intent extra key; a true value means the intro was launched from the splash screen.
	 */
	public static final String FROM_SPLASH = "FROM_SPLASH";

	SwipeView mSwipeView;
	/**
	 * Page views in order, so list index equals page index.
	 */
	List<View> views = new ArrayList<View>();

	@Override
	public void onBackPressed() {

		boolean fromSplash = getIntent()
				.getBooleanExtra(FROM_SPLASH, false);

		// From the splash screen, leaving opens login instead of going back. finish removes the
		// intro so it is not returned to.
		if (fromSplash) {
			Intent mainIntent = new Intent(IntroActivity.this, LoginActivity.class);
			startActivity(mainIntent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.intro_screen);
        
        PageControl mPageControl = (PageControl) findViewById(R.id.page_control);
        mSwipeView = (SwipeView) findViewById(R.id.swipe_view);
        
        Button doneBtn = (Button) findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Done reuses the back logic, so both ways out behave the same.
				onBackPressed();
			}
		});
        
        // Load page views
        loadImages();
        
        // Add one page per view
        for (int i = 0; i < views.size(); i++) {
            // One empty FrameLayout is created per view. The fixed indices 0 to 4 below require
            // exactly the five views that loadImages adds.
            mSwipeView.addView(new FrameLayout(this));
        }
        
        // Put each view into its page
        ((FrameLayout) mSwipeView.getChildContainer().getChildAt(0)).addView(views.get(0));
        ((FrameLayout) mSwipeView.getChildContainer().getChildAt(1)).addView(views.get(1));
        ((FrameLayout) mSwipeView.getChildContainer().getChildAt(2)).addView(views.get(2));
        ((FrameLayout) mSwipeView.getChildContainer().getChildAt(3)).addView(views.get(3));
        ((FrameLayout) mSwipeView.getChildContainer().getChildAt(4)).addView(views.get(4));
        
        // Set listener for changes
        SwipeView.OnPageChangedListener mSwipeImageLoader = new SwipeImageLoader();
        // Keeps the neighbours of the current page filled as the user swipes.
        mSwipeView.setOnPageChangedListener(mSwipeImageLoader);
        
        // Link page control
        mSwipeView.setPageControl(mPageControl);
	}
	
	/**
	 * Inflated with a null root, so the views have no parent until they are placed into a page.
	 * They are added in order v1 to v5, which sets the page order.
	 */
	private void loadImages() {
		LayoutInflater infl = LayoutInflater.from(this);
        View v1 = infl.inflate(R.layout.intro_screen1,  null);
        View v2 = infl.inflate(R.layout.intro_screen2,  null);
        View v3 = infl.inflate(R.layout.intro_screen3,  null);
        View v4 = infl.inflate(R.layout.intro_screen4,  null);
        View v5 = infl.inflate(R.layout.intro_screen5,  null);
        
        views.add(v1);
        views.add(v2);
        views.add(v3);
        views.add(v4);
        views.add(v5);
	}

	private class SwipeImageLoader implements SwipeView.OnPageChangedListener {

		@Override
		public void onPageChanged(int oldPage, int newPage) {
			
			// A swipe that settles back on the same page changes nothing.
			if (newPage > oldPage) {
				
				// Moving right: unless the new page is the last one, the page after it is
				// refilled. For example, going from 1 to 2 out of 5 fills page 3 and empties page
				// 0.
				if (newPage != mSwipeView.getPageCount()-1) {
				// Moving right
				// Load next image
				View v1 = views.get(newPage+1);
			    // A view that still has a parent cannot be added to another group; Android throws
			    // IllegalStateException, so it is detached first.
			    ViewGroup vg1 = (ViewGroup) v1.getParent();
			    if (vg1 != null) vg1.removeView(v1);
				((FrameLayout) mSwipeView.getChildContainer().getChildAt(newPage+1)).addView(views.get(newPage+1));
				}
				// Now remove the previous image
				if (oldPage != 0)
					((FrameLayout) mSwipeView.getChildContainer().getChildAt(oldPage-1)).removeAllViews();

			} else if (newPage < oldPage) {
				
				// Moving left
				// Load previous image
				if (newPage != 0) {
				// Moving left mirrors this. For example, going from 3 to 2 fills page 1 and
				// empties page 4.
				View v1 = views.get(newPage-1);
			    ViewGroup vg1 = (ViewGroup) v1.getParent();
			    if (vg1 != null) vg1.removeView(v1);
				((FrameLayout) mSwipeView.getChildContainer().getChildAt(newPage-1)).addView(views.get(newPage-1));
				}
				// Now remove the next image
				if (oldPage != mSwipeView.getPageCount()-1)
					((FrameLayout) mSwipeView.getChildContainer().getChildAt(oldPage+1)).removeAllViews();
			}
		}
	}
}
