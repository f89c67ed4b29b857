/*
 * Sizes an image view as a square whenever the parent leaves a side open: each missing side is
 * taken from the other one, a side the parent fixes exactly is kept, and loosely bounded sides are
 * capped by SelectedRowAdapter.mImageSize_Pixels.
 */
package org.calbevel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/*
 * Image view that measures itself as a square
 * unless both dimensions are given exactly
 */
public class SquareImageView extends ImageView {

	
	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int wSize = MeasureSpec.getSize(widthMeasureSpec);
		int hSize = MeasureSpec.getSize(heightMeasureSpec);
		int w;
		int h;
		if (wMode == MeasureSpec.UNSPECIFIED){
			w = hSize;
		}
		else{
			w = wSize;
		}

		if (hMode == MeasureSpec.UNSPECIFIED){
			h = w;
		}
		else{
			h = hSize;
		}

		// An EXACTLY side is kept and the other side copies it, or takes the smaller of the two
		// under AT_MOST: width EXACTLY 300 with height AT_MOST 200 gives 300 by 200.
		boolean exact = false;
		if (wMode == MeasureSpec.EXACTLY){
			exact = true;
			if (hMode != MeasureSpec.EXACTLY){
				if (hMode == MeasureSpec.AT_MOST){
					h = Math.min(h, w);
				}
				else{
					h = w;
				}
			}
		}
		if (hMode == MeasureSpec.EXACTLY){
			exact = true;
			if (wMode != MeasureSpec.EXACTLY){
				if (wMode == MeasureSpec.AT_MOST){
					w = Math.min(w, h);
				}
				else{
					w = h;
				}
			}
		}

		if (!exact){
			// With no exact side, both sides are capped and each AT_MOST side shrinks to the
			// smaller of the two, so the result is square.
			if (hMode == MeasureSpec.AT_MOST || wMode == MeasureSpec.AT_MOST){
				w = Math.min(SelectedRowAdapter.mImageSize_Pixels, w);
				h = Math.min(SelectedRowAdapter.mImageSize_Pixels, h);
				if (hMode == MeasureSpec.AT_MOST){
					h = Math.min(w, h);
				}
				if (wMode == MeasureSpec.AT_MOST){
					w = Math.min(w, h);
				}
			}
			else{
				// Reached only when both sides are UNSPECIFIED, giving a fixed 250 by 250.
				w = h = 250;
			}
		}
		
		this.setMeasuredDimension	(	w, h);
	}
}
