/*
 * Trains adding and subtracting two fractions through a common denominator. The task shows
 * num1/den1 and num2/den2 with the operator sign, and the learner fills in the common denominator,
 * both rescaled numerators and the result numerator. updateTextLenWebView looks up every view and
 * fixes its text length, so it has to run before the other methods, which use the fields it sets.
 * applyCurData then fills a task from RespondData, checkAnswer grades the four typed values
 * against mCurData, and showAnswer writes the whole worked solution into a separate answer group.
 * A text watcher copies the typed common denominator into the result denominator, so that value is
 * never graded separately.
 */
package org.calbevel;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class msbTrainingActivityAddSubFractions extends msbBaseTrainingActivity {
	protected volatile View addsub_fr_layout;

	protected volatile TextViewTextAutosize num1;
	protected volatile TextViewTextAutosize den1;
	protected volatile TextViewTextAutosize num2;
	protected volatile TextViewTextAutosize den2;
	protected volatile View pos1_fr;
	/**
	 * Shown instead of the first fraction when that fraction equals one; applyCurData and
	 * showAnswer choose between it and pos1_fr.
	 */
	protected volatile TextViewTextAutosize pos1_1;
	protected volatile TextViewTextAutosize num1s;
	protected volatile TextViewTextAutosize den12s;
	protected volatile TextViewTextAutosize num2s;
	protected volatile TextViewTextAutosize numRes;
	protected volatile TextViewTextAutosize denRes;
	protected volatile TextViewTextAutosize sign1;
	protected volatile TextViewTextAutosize sign2;
	protected volatile TextViewTextAutosize eq1;
	protected volatile TextViewTextAutosize eq2;
	protected volatile TextViewTextAutosize add_sub_fr_test_measures;

  	protected volatile View asfr_ans_pos1_fr;
	protected volatile TextViewTextAutosize asfr_ans_pos1_1;
	protected volatile TextViewTextAutosize ans_num1;
	protected volatile TextViewTextAutosize ans_num2;
	protected volatile TextViewTextAutosize ans_den1;
	protected volatile TextViewTextAutosize ans_den2;
	protected volatile TextViewTextAutosize ans_num1s;
	protected volatile TextViewTextAutosize ans_num2s;
	protected volatile TextViewTextAutosize ans_den12s;
	protected volatile TextViewTextAutosize ans_numRes;
	protected volatile TextViewTextAutosize ans_denRes;
	protected volatile TextViewTextAutosize ans_sign1;
	protected volatile TextViewTextAutosize ans_sign2;

	/**
	 * Ids of the task layout, handed to mMainL together at the end of updateTextLenWebView;
	 * answerFractionsGroup holds the matching ids of the solution layout that showAnswer fills.
	 */
	private final static int [] askFractionsGroup = new int []{R.id.num1, R.id.den1, R.id.num2, R.id.den2,
		 		   R.id.sign1, R.id.num1s, R.id.den12s, R.id.num2s, R.id.sign2, R.id.numRes, R.id.denRes,
		 		   R.id.asfr_eq1, R.id.asfr_eq2, R.id.pos1_1,
		 		   R.id.add_sub_fr_test_measures
		 		  };
	private final static int [] answerFractionsGroup = new int []{
		R.id.asfr_ans_num1, R.id.asfr_ans_den1, R.id.asfr_ans_num2, R.id.asfr_ans_den2,
	 	R.id.asfr_ans_sign1, R.id.asfr_ans_num1s, R.id.asfr_ans_den12s, R.id.asfr_ans_num2s,
	 	R.id.asfr_ans_sign2, R.id.asfr_ans_numRes, R.id.asfr_ans_denRes,
	 	R.id.asfr_ans_eq1, R.id.asfr_ans_eq2, R.id.asfr_ans_pos1_1
 	};

	void updateTextLenWebView() {
		addsub_fr_layout	= findViewById(R.id.addsub_fr_layout);
		num1 				= findViewById(R.id.num1);
		num2 				= findViewById(R.id.num2);
		den1 				= findViewById(R.id.den1);
		den2 				= findViewById(R.id.den2);
		pos1_fr 			= findViewById(R.id.pos1_fr);
		pos1_1  			= findViewById(R.id.pos1_1);
		// pos1_1 starts hidden and is only revealed by applyCurData when the current task needs
		// it.
		pos1_1.setVisibility(View.INVISIBLE);
		pos1_1.disableAutoSize();
		pos1_1.setBackgroundColor(Utils.ACTIVITY_TASK_COLOR);
		num1s				= findViewById(R.id.num1s);
		num2s 				= findViewById(R.id.num2s);
		den12s 				= findViewById(R.id.den12s);

		numRes 				= findViewById(R.id.numRes);
		denRes 				= findViewById(R.id.denRes);
		sign1 				= findViewById(R.id.sign1);
		sign2 				= findViewById(R.id.sign2);
		eq1 				= findViewById(R.id.asfr_eq1);
		eq2 				= findViewById(R.id.asfr_eq2);
		eq1.disableAutoSize();
		eq2.disableAutoSize();
		add_sub_fr_test_measures = findViewById(R.id.add_sub_fr_test_measures);
		add_sub_fr_test_measures.setTextLen(19);

        num1.setTextLen(2);
		num1.disableAutoSize();
		num2.setTextLen(2);
		num2.disableAutoSize();
		den1.setTextLen(2);
		den1.disableAutoSize();
		den2.setTextLen(2);
		den2.disableAutoSize();
		num1s.setTextLen(2);
		num1s.disableAutoSize();
		num2s.setTextLen(2);
		num2s.disableAutoSize();

		// The common and result denominators get one more character than the numerators, because a
		// product of two-digit denominators can reach three digits, e.g. 12 * 11 = 132.
		den12s.setTextLen(3);
		den12s.disableAutoSize();

		numRes.setTextLen(2);
		numRes.disableAutoSize();
		denRes.setTextLen(3);
		denRes.disableAutoSize();
		sign1.setTextLen(1);
		sign1.disableAutoSize();
		sign2.setTextLen(1);
		sign2.disableAutoSize();

		asfr_ans_pos1_fr = findViewById(R.id.asfr_ans_pos1_fr);
		asfr_ans_pos1_1  = findViewById(R.id.asfr_ans_pos1_1);
		asfr_ans_pos1_1.disableAutoSize();

		ans_num1 	= findViewById(R.id.asfr_ans_num1);
		ans_num2 	= findViewById(R.id.asfr_ans_num2);
		ans_den1 	= findViewById(R.id.asfr_ans_den1);
		ans_den2 	= findViewById(R.id.asfr_ans_den2);
		ans_num1s 	= findViewById(R.id.asfr_ans_num1s);
		ans_num2s 	= findViewById(R.id.asfr_ans_num2s);
		ans_den12s 	= findViewById(R.id.asfr_ans_den12s);
		ans_numRes 	= findViewById(R.id.asfr_ans_numRes);
		ans_denRes 	= findViewById(R.id.asfr_ans_denRes);
		ans_sign1 	= findViewById(R.id.asfr_ans_sign1);
		ans_sign2 	= findViewById(R.id.asfr_ans_sign2);

		ans_num1.setTextLen(2);
		ans_num2.setTextLen(2);
		ans_den1.setTextLen(2);
		ans_den2.setTextLen(2);
		ans_num1s.setTextLen(2);
		ans_num2s.setTextLen(2);
		ans_den12s.setTextLen(3);
		ans_numRes.setTextLen(2);
		ans_denRes.setTextLen(3);
		ans_sign1.setTextLen(1);
		ans_sign2.setTextLen(1);

		// The result denominator mirrors the common denominator typed by the user
		den12s.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Runs after every edit of den12s, so denRes follows each keystroke, including
				// deletions that leave the field empty.
				denRes.setText(den12s.getText());
			}

			/* Stubs */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		mMainL.addGroup(askFractionsGroup);
		mMainL.addGroup(answerFractionsGroup);
	}

	@Override
	int checkAnswer(){
		// Only the four fields the learner types are read, each falling back to -1 when
		// getIntFromView gets no number; denRes is not graded because the watcher copies it from
		// den12s.
		int nNum1s = getIntFromView(num1s, -1);
		int nNum2s = getIntFromView(num2s, -1);
		int nDen12s = getIntFromView(den12s, -1);
		int nNumRes = getIntFromView(numRes, -1);

		// Each field is coloured on its own, so the learner sees which of the four values are
		// wrong even when the overall result is 0.
		updateEditBkColor(num1s, nNum1s == mCurData.num1s);
		updateEditBkColor(num2s, nNum2s == mCurData.num2s);
		updateEditBkColor(den12s, nDen12s == mCurData.den12s);
		updateEditBkColor(numRes, nNumRes == mCurData.numRes);

		// Returns 1 only if all four match; e.g. if mCurData holds den12s 6, num1s 3, num2s 2 and
		// numRes 5 for 1/2 + 1/3, exactly those four entries score 1.
		if (nNum1s == mCurData.num1s &&
			nNum2s == mCurData.num2s &&
			nDen12s == mCurData.den12s &&
			nNumRes == mCurData.numRes)
			return(1);
		else
			return(0);
	}

	@Override
	void showAnswer(){
		ans_num1.setText(Integer.toString(mCurData.num1));
		ans_num2.setText(Integer.toString(mCurData.num2));
		ans_den1.setText(Integer.toString(mCurData.den1));
		ans_den2.setText(Integer.toString(mCurData.den2));
		ans_num1s.setText(Integer.toString(mCurData.num1s));
		ans_num2s.setText(Integer.toString(mCurData.num2s));
		ans_den12s.setText(Integer.toString(mCurData.den12s));
		ans_numRes.setText(Integer.toString(mCurData.numRes));
		// The solution's result denominator is written from den12s, the same value the watcher
		// mirrors on the task side.
		ans_denRes.setText(Integer.toString(mCurData.den12s));
		ans_sign1.setText(mCurData.sop);
		ans_sign2.setText(mCurData.sop);

		// Same rule as in applyCurData: a first fraction whose numerator equals its denominator,
		// such as 4/4, is shown through the single pos1_1 view instead of as a fraction.
		if(mCurData.num1==mCurData.den1){
			asfr_ans_pos1_fr.setVisibility(View.INVISIBLE);
			asfr_ans_pos1_1.setVisibility(View.VISIBLE);
		} else {
			asfr_ans_pos1_fr.setVisibility(View.VISIBLE);
			asfr_ans_pos1_1.setVisibility(View.INVISIBLE);
		}
        showMessageView(MsgFF_Answer_AddSubFr);
	}

	@Override
	void applyCurData(RespondData respData){
		// The derived fields den12s, num1s, num2s and numRes have to be computed here, before
		// mEditRow reads their digit counts.
		respData.calcAddSubFraction();

		// Each row pairs an entry field with the digit count of its expected value, e.g. a common
		// denominator of 12 gives length 2; den12s comes first.
		mEditRow = new editsRow[]{
			new editsRow(den12s, Integer.toString(respData.den12s).length()),
			new editsRow(num1s, Integer.toString(respData.num1s).length()),
			new editsRow(num2s, Integer.toString(respData.num2s).length()),
			new editsRow(numRes, Integer.toString(respData.numRes).length()),
		};

		initEdit(true, false, num1, Integer.toString(mCurData.num1), false);
		initEdit(true, false, den1, Integer.toString(mCurData.den1), false);
		initEdit(true, false, num2, Integer.toString(mCurData.num2), false);
		initEdit(true, false, den2, Integer.toString(mCurData.den2), false);
		// The four learner fields start empty, and den12s is the only one passed true as second
		// argument; denRes is passed true as first argument like the given fractions, since the
		// watcher supplies its text.
		initEdit(false, true, den12s, "", false);
		initEdit(false, false, num1s, "", false);
		initEdit(false, false, num2s, "", false);
		initEdit(false, false, numRes, "", false);
		initEdit(true, false, denRes, "", false);

		// Both operator positions, in the task row and in the rescaled row, show the same sign.
		sign1.setText(mCurData.sop);
		sign2.setText(mCurData.sop);

		if(mCurData.num1==mCurData.den1){
			pos1_fr.setVisibility(View.INVISIBLE);
			pos1_1.setVisibility(View.VISIBLE);
		} else {
			pos1_fr.setVisibility(View.VISIBLE);
			pos1_1.setVisibility(View.INVISIBLE);
		}

		// forceLayout marks the layout to be measured again on the next pass, after the texts and
		// visibilities set above.
		addsub_fr_layout.forceLayout();
	}
}
