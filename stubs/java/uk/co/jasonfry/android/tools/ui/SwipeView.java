/*
 * Stand-in for the SwipeView of the jasonfry Android tools, which no registry serves: a small
 * horizontal pager with the members IntroActivity calls. Written for this project.
 */
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Pages laid side by side, each as wide as the view; a swipe settles on the nearest page.
 */
public class SwipeView extends HorizontalScrollView {

	public interface OnPageChangedListener {
		void onPageChanged(int oldPage, int newPage);
	}

	private final LinearLayout container;
	private OnPageChangedListener listener;
	private PageControl pageControl;
	private int currentPage = 0;

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		super.addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Adds a page after the last one.
	 */
	@Override
	public void addView(View page) {
		container.addView(page, new LinearLayout.LayoutParams(getWidth(), LayoutParams.MATCH_PARENT));
		if (pageControl != null) {
			pageControl.setPageCount(getPageCount());
		}
	}

	public LinearLayout getChildContainer() {
		return container;
	}

	public int getPageCount() {
		return container.getChildCount();
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		this.listener = listener;
	}

	public void setPageControl(PageControl pageControl) {
		this.pageControl = pageControl;
		pageControl.setPageCount(getPageCount());
		pageControl.setCurrentPage(currentPage);
	}

	/**
	 * Moves to the page and tells the listener and the page control when it changed.
	 */
	public void scrollToPage(int page) {
		page = Math.max(0, Math.min(page, getPageCount() - 1));
		smoothScrollTo(page * getWidth(), 0);
		int oldPage = currentPage;
		currentPage = page;
		if (pageControl != null) {
			pageControl.setCurrentPage(page);
		}
		if (listener != null && oldPage != page) {
			listener.onPageChanged(oldPage, page);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		for (int i = 0; i < getPageCount(); i++) {
			container.getChildAt(i).getLayoutParams().width = w;
		}
		container.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
			scrollToPage((getScrollX() + getWidth() / 2) / getWidth());
		}
		return handled;
	}
}
