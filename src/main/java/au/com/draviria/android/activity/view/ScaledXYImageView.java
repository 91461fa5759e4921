package au.com.draviria.android.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ScaledXYImageView extends ImageView {

	public ScaledXYImageView(Context context) {
		super(context);
	}

	public ScaledXYImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaledXYImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width stays as ImageView measured it. Height is the parent's spec size minus 100, e.g.
		// 800 becomes 700, and 0 below 100. At 20000 or more, ImageView's own measured height is
		// kept.
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		int width = this.getMeasuredWidth();
		if (height < 100) {
			this.setMeasuredDimension(width, 0);
		} else if (height < 20000) {
			this.setMeasuredDimension(width, height - 100);
		}
	}
}
