/*
 * Trains one arithmetic operation laid out as three windows (first operand, second operand and
 * result), one of which the learner fills in. updateTextLenWebView looks up and sizes the views
 * and has to run before applyCurData. applyCurData fills the windows from the three-window strings
 * of RespondData and the operator sign. checkAnswer parses the focused entry as an integer and
 * compares it with get3WndResult, and showAnswer puts the text of calc3WndAnswer into a single
 * answer view.
 */
package org.calbevel;

import android.graphics.Color;
import android.view.View;

public class msbTrainingActivityAddSubMulDiv extends msbBaseTrainingActivity  {
    protected volatile View layout;
    protected volatile TextViewTextAutosize mThreewnd_text_size;
    protected volatile TextViewTextAutosize m1;
    protected volatile TextViewTextAutosize m2;
    protected volatile TextViewTextAutosize prod;
    protected volatile TextViewTextAutosize sign;
    protected volatile TextViewTextAutosize eq;

    private final static int [] askWndsGroup = new int []{
            R.id.m1, R.id.m2, R.id.prod, R.id.sign, R.id.eq, R.id.threewnd_text_size };
    protected volatile TextViewTextAutosize simpleAnswer;
    private final static int [] answerGroup = new int []{ R.id.answer_simple };

    /**
     * Sets length 0 for the three operand windows; updateTextLenWebView calls it before fixing the
     * lengths of the sign and equals views.
     */
    protected void doSetTextLengths(){
        m1.setTextLen(0);  m2.setTextLen(0);  prod.setTextLen(0);
    }

    void updateTextLenWebView() {
        mThreewnd_text_size = (TextViewTextAutosize) findViewById(R.id.threewnd_text_size);
        m1 = (TextViewTextAutosize) findViewById(R.id.m1);
        m2 = (TextViewTextAutosize) findViewById(R.id.m2);
        prod = (TextViewTextAutosize) findViewById(R.id.prod);
        sign = (TextViewTextAutosize) findViewById(R.id.sign);
        eq = (TextViewTextAutosize) findViewById(R.id.eq);
        layout=findViewById(R.id.threewnd_layout);

        doSetTextLengths();

        mThreewnd_text_size.setTextLen(14);

        sign.setTextLen(1); eq.setTextLen(1);
        sign.disableAutoSize();eq.disableAutoSize();
        m1.disableAutoSize();m2.disableAutoSize();prod.disableAutoSize();

        simpleAnswer = (TextViewTextAutosize)findViewById(R.id.answer_simple);
        simpleAnswer.setTextLen(15);

        mMainL.addGroup(askWndsGroup);
        mMainL.addGroup(answerGroup);
    }

    @Override
    int checkAnswer() {
        boolean res = true;
        try {
            // An empty or non-numeric entry makes parseInt throw, which is graded as wrong instead
            // of ending the method.
            int iAnswer = Integer.parseInt(getEditAnswerValue(focusedEdit));
            res = iAnswer == mCurData.get3WndResult();
        } catch (NumberFormatException e) {
            res = false;
        }

        // The result is shown only through the text colour, not through updateEditBkColor as in
        // the other trainers; the background is reset to white either way.
        focusedEdit.setBackgroundColor(Color.WHITE);
        if (!res) {
            focusedEdit.setTextColor(Utils.ACTIVITY_ERROR_TEXT_COLOR);
        } else{
            focusedEdit.setTextColor(Utils.ACTIVITY_NORMAL_TEXT_COLOR);
        }
        return (res) ? 1 : 0;
    }
    @Override
    void showAnswer(){
        simpleAnswer.setText(mCurData.calc3WndAnswer());
        showMessageView(MsgFF_Answer_Simple);
    }

    @Override
    void applyCurData(RespondData respData) {
        respData.calc3WndStrs();

        // The low two bits of 'wnd' select which window is left for the user to fill in
        initEdit((mCurData.wnd & 0x3) != 1, true, m1, mCurData.sm1, true);
        // E.g. wnd = 6 gives 6 & 3 = 2, so only m2 gets false as first argument; when the low bits
        // are 0, all three get true.
        initEdit((mCurData.wnd & 0x3) != 2, true, m2, mCurData.sm2, true);
        initEdit((mCurData.wnd & 0x3) != 3, true, prod, mCurData.sprod, true);
        sign.setText(mCurData.sop);
        layout.requestLayout();
    }
}
