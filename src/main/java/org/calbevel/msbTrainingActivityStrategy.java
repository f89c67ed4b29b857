/*
 * Trains the learner to pick which strategy fits an arithmetic problem, or to type its numeric
 * result. Strategy buttons store a bit mask in keyMask and then call applyResult. checkAnswer
 * compares that mask with the problem type taken from mCurData and packs the type and correctness
 * into one int.
 */
package org.calbevel;

import android.view.View;
import android.widget.ImageButton;

public class msbTrainingActivityStrategy
	extends msbTrainingActivityAddSubMulDiv
{

	private volatile ImageButton countUpBtn;
	private volatile ImageButton countDownBtn;

	/**
	 * Mask of the last strategy button pressed; zero stands for the "none of them" button, which
	 * checkAnswer accepts only when the problem type is zero.
	 */
	private volatile int keyMask = 0;

	@Override
	protected void doSetTextLengths() {
		m1.setTextLen (2);
		m2.setTextLen (2);
		prod.setTextLen (2);
	}

	@Override
	void updateTextLenWebView ( )
	{
		super.updateTextLenWebView();
	}


	private void registerBtn(final int resId, final int mask)
	{
		findViewById(resId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				keyMask = mask;
				applyResult();
			}
		});
	}

	@Override
	protected void setButtonCallbacksAdditional()
	{
		countUpBtn = (ImageButton)findViewById(R.id.count_up);
		countDownBtn = (ImageButton)findViewById(R.id.count_down);

		// Count up and count down share one mask, so whichever of them applyCurData shows is
		// scored the same way.
		registerBtn(R.id.count_up, 1 | 32);
		registerBtn(R.id.count_down, 1 | 32);
		registerBtn(R.id.double_partner, 2|64);
		registerBtn(R.id.double_neighbour, 4|128);
		registerBtn(R.id.tens_partner, 8|256);
		registerBtn(R.id.make_ten, 16|512);
		registerBtn(R.id.none_of_them, 0);
	}

	@Override
	void applyCurData(RespondData rd)
	{
		super.applyCurData(rd);

		if (rd.isPlusOperation()) {
			countUpBtn.setVisibility(View.VISIBLE);
			countDownBtn.setVisibility(View.INVISIBLE);
		}
		else {
			countUpBtn.setVisibility(View.INVISIBLE);
			countDownBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	int checkAnswer ( )
	{
		// Shifting drops the two lowest bits of wnd; the remaining bits form the problem type's
		// set of strategies.
		int problemType = mCurData.wnd >> 2;

		if (mAnswerNum == 0) {
			// the answer panel with the buttons is active

			boolean correctAnswer;

			// A strategy answer is right when it shares at least one bit with the problem type, so
			// one problem can accept several buttons.
			if (keyMask != 0) {
				// some strategy button is applied

				// the answer is correct when the applied mask shares a bit with the problem type
				correctAnswer = (keyMask & problemType) != 0;
			}
			else {
				// none of them button is applied
				correctAnswer = problemType == 0;
			}

			problemType = problemType << 2;
			// Example: wnd 12 gives type 3, and key mask 33 shares bit 1 with it, so 12 + 1 = 13
			// is returned; bit 0 carries correctness.
			return problemType + (correctAnswer ? 1 : 0);
		}
		else {
			// the answer panel with the numerical answer is active

			boolean correctAnswer;
			try {
				correctAnswer = Integer.parseInt(focusedEdit.getText().toString()) == mCurData.get3WndResult();
			}
			catch (NumberFormatException e) {
				// Empty or non-numeric input is scored as wrong instead of throwing.
				correctAnswer = false;
			}

			updateEditBkColor(focusedEdit, correctAnswer);

			problemType = problemType << 2;

			return problemType + (correctAnswer ? 1 : 0);
		}
	}

	@Override
	protected int getAnswerPanelID(int number) {
		if (number == 0)
			return BtnFF_Btns2;
		else if (number == 1) {
			return BtnFF_Btns;
		}
		// Any panel number other than 0 or 1 yields -1.
		return -1;
	}
}
