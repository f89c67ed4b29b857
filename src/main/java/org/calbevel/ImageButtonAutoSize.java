/*
 * An ImageButton that lets ImageButton measure first, then lowers the height to a cap and sets the
 * width from the drawable's aspect ratio. setHeightLimits stores the cap and asks for a new
 * layout, which makes onMeasure apply it on the next pass. The cap is volatile, so a value set on
 * another thread is seen when measuring runs.
 */
package org.calbevel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/*
 * Image button whose height is limited by setHeightLimits
 * and whose width follows the aspect ratio of its image
 */
public class ImageButtonAutoSize extends ImageButton {

	/**
	 * Zero until setHeightLimits is called; then the button is measured as ImageButton does.
	 */
	private volatile int mHeightLimit = 0;

	public ImageButtonAutoSize(Context context) {
		super(context);
	}

	public ImageButtonAutoSize(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageButtonAutoSize(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A px of zero or less turns the cap off, and onMeasure then keeps ImageButton's own size.
	 */
	void setHeightLimits(int px){
		mHeightLimit = px;
		// The new cap has no effect until the next measure pass, so a new layout is requested at
		// once.
		requestLayout();
	}

	/**
	 * Height is capped by the limit. The width is the image's aspect ratio times the height left
	 * inside the padding, within the width spec. For example, a 400x200 image at height 100 with
	 * no padding gives 200x100.
	 */
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		// Runs first so that getMeasuredHeight and getMeasuredWidth hold ImageButton's own size,
		// which the code below then adjusts.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeightLimit <= 0)
			return;
		int h = Math.min(getMeasuredHeight(), mHeightLimit);
		int w = getMeasuredWidth();
		Drawable d = getDrawable();
		// With no drawable, or with one that has no intrinsic size, the width from ImageButton is
		// kept, which also avoids dividing by a zero height.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0){
			// Clamped at zero so padding taller than the capped height cannot give a negative
			// image height and width.
			int imgH = Math.max(h - getPaddingTop() - getPaddingBottom(), 0);
			// Multiplying before dividing keeps integer precision: 90 * 400 / 200 gives 180, plus
			// the left and right padding.
			w = imgH * d.getIntrinsicWidth() / d.getIntrinsicHeight() + getPaddingLeft() + getPaddingRight();
			// resolveSize keeps w under an AT_MOST spec only up to its size, and replaces it with
			// the spec's size under EXACTLY.
			w = resolveSize(w, widthMeasureSpec);
		}
		setMeasuredDimension(w, h);
	}
}
