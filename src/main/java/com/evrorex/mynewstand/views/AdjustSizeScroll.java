/*
 * A ScrollView whose measured height can be capped by setMaxHeight. onMeasure clamps the height
 * offered by the parent to the cap, measures with AT_MOST so shorter content can stay shorter, and
 * copies the clamped height into the layout params.
 */
package com.evrorex.mynewstand.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.talvarex.evrorex.utils.CrashReporter;

public class AdjustSizeScroll extends ScrollView {
	/**
	 * -1 means no cap; passing it to setMaxHeight removes a cap set earlier.
	 */
	public static int UNSET_MAX_HEIGHT = -1;

	private int maxHeight = UNSET_MAX_HEIGHT;

	public AdjustSizeScroll(Context context) {
		super(context);
	}

	public AdjustSizeScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdjustSizeScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

			// Example: the parent offers 800 with a cap of 500, so measuring uses AT_MOST 500.
			if (maxHeight != UNSET_MAX_HEIGHT && measureHeight > maxHeight) {
				measureHeight = maxHeight;
			}

			heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.AT_MOST);
			ViewGroup.LayoutParams params = getLayoutParams();
			// getLayoutParams returns null when none are set; the exception is then logged and the
			// finally block still measures, using the spec already rebuilt above.
			params.height = measureHeight;
		} catch (Exception e) {
			CrashReporter.logException(e);
		} finally {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}


	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

}
