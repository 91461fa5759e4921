/*
 * Stand-in for the PageControl of the jasonfry Android tools, which no registry serves: a row of
 * dots, the current page's filled. Written for this project.
 */
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageControl extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int pageCount;
	private int currentPage;

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		invalidate();
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 4f;
		float start = (getWidth() - (pageCount * 4 - 2) * radius) / 2 + radius;
		for (int i = 0; i < pageCount; i++) {
			paint.setColor(i == currentPage ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(start + i * 4 * radius, getHeight() / 2f, radius, paint);
		}
	}
}
