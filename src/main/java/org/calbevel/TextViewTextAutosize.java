package org.calbevel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/*
 * This class is responsible to calculate the correct text width.
 * Text size calculation is done by a separate class TextSizeMrg, in which
 * the TextViewTextAutosize objects are registered as clients.
 */
public class TextViewTextAutosize extends TextView implements TextSizeMrgClient{

	/**
	 * A negative value means the current text length is used; setTextLen fixes a character count
	 * instead.
	 */
	private volatile int mTextLen = -1;
	private volatile double mTextFactor = 1.;
	private volatile boolean mNoAutoSize = false;
	
	
	public TextViewTextAutosize(Context context) {
		super(context);
	}

	public TextViewTextAutosize(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewTextAutosize(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	void setTextFactor(double factor){
		mTextFactor = factor;
	}

	void setTextLen(int len){
		mTextLen = len;
	}

	void disableAutoSize(){
		mNoAutoSize = true;
	}

	@Override
	public int getTextHeight() {
		// 80% of the height times the factor, rounded. For example, height 50 with factor 1 gives
		// 40.
		return (int)(getHeight() * .8 * mTextFactor + 0.5);
	}

	@Override
	public int getTextWidth() {
		return (int)(getWidth() * .8 * mTextFactor + 0.5);
	}

	@Override
	public int getTextLength(boolean forSizing) {
		// A disabled view reports -1 only when forSizing is true, so TextSizeMrg leaves it out of
		// the minimum.
		if (forSizing && mNoAutoSize)
			return -1; //no cells should be counted
		if (mTextLen >= 0)
			return mTextLen;
		if (getText() == null)
			return 0;
		return getText().length();
	}

	@Override
	public void setPixelsFontSize(int textSize) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	@Override  
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) { 
		// With auto size off, the text is swapped for mTextLen "D"s ("Di" for one character) so
		// the view is measured for that count; the real text is put back afterwards. For example,
		// mTextLen 3 measures "DDD".
		if (mNoAutoSize){
			String ins = null;
			if (mTextLen > 0){
				ins = "";
				if (getText() != null)
					ins = getText().toString();
				String s = "";
				for (int i = 0; i < mTextLen; i++)
					s += "D";
				if (mTextLen == 1)
					s += "i";
				setText(s);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
			if (mTextLen > 0)
				setText(ins);
			return;
		}
		int maxLength = getTextLength(false); 
		
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int wSize = MeasureSpec.getSize(widthMeasureSpec);
		int hSize = MeasureSpec.getSize(heightMeasureSpec);
		int w = wSize;
		int h = hSize;
		
		// For example, height 70 with length 2 gives 60. Length 1 gives 30, then 45 after the
		// extra half.
		int textW = h * maxLength * 3 / 7; //we assume that the average character is half as wide as high
        if (maxLength == 1)
            textW += textW / 2;
        
        if (wMode == MeasureSpec.UNSPECIFIED){
			w = textW;
		}

		/*
		 * if height is given as exact limit, the width follows the text
		 * unless it is given exactly too
		 */
		boolean exactW = false;
		if (hMode == MeasureSpec.EXACTLY){
			exactW = true;
			if (wMode != MeasureSpec.EXACTLY){
				if (wMode == MeasureSpec.AT_MOST){
					w = Math.min(w, textW);
				}
				else{
					w = textW;
				}
			}
		}

		if (!exactW && (hMode == MeasureSpec.AT_MOST || wMode == MeasureSpec.AT_MOST)){
			w = Math.min(textW, w);
			if (wMode == MeasureSpec.AT_MOST){
				w = Math.min(w, textW);
			}
		}
		
		// Height is always the spec size, whatever its mode.
		this.setMeasuredDimension(w, h); 
	}
}
