/*
 * Trains decimal arithmetic with one task line and one answer field. applyCurData builds the task
 * text and prepares the answer field from RespondData. checkAnswer scales the entry to
 * ten-thousandths and compares it with mCurData.ldblAnswer, and showAnswer shows the text of
 * calcDecimals_answer in the answer group.
 */
package org.calbevel;

import android.view.View;

public class msbTrainingActivityAddSubMulDivDecimals extends msbBaseTrainingActivity  {
    protected volatile View layout;
    protected volatile TextViewTextAutosize task;
    protected volatile TextViewTextAutosize answer;
    protected volatile TextViewTextAutosize textSizeView;
    private final static int [] askWndsGroup = new int []{ R.id.twownd_answer, R.id.twownd_task, R.id.twownd_text_size };
    protected volatile TextViewTextAutosize simpleAnswer;
    private final static int [] answerGroup = new int []{ R.id.answer_simple };

    void updateTextLenWebView() {
        task = (TextViewTextAutosize)findViewById(R.id.twownd_task);
        answer = (TextViewTextAutosize)findViewById(R.id.twownd_answer);
        textSizeView = (TextViewTextAutosize)findViewById(R.id.twownd_text_size);
        layout = findViewById(R.id.twownd_layout);

        task.setTextLen(0);
        answer.setTextLen(6);
        textSizeView.setTextLen(21);

        task.disableAutoSize();
        answer.disableAutoSize();

        simpleAnswer = (TextViewTextAutosize)findViewById(R.id.answer_simple);
        simpleAnswer.setTextLen(20);

        mMainL.addGroup(askWndsGroup);
        mMainL.addGroup(answerGroup);
    }

    @Override
    int checkAnswer() {
        boolean res = false;
        try {
            // The answer is scaled to 4 digits after the comma and compared as an integer,
            // so extra digits due to double presentation do not matter

            double dAnswer = getDoubleFromView(focusedEdit, -1.0);
            // E.g. an entry of 2.35 gives 23500.5, cut to 23500; the added 0.5 rounds positive
            // values to the nearest unit, so 2.34999999 also becomes 23500.
            long lAnswer = (long)(dAnswer * 10000 + 0.5);

            res = (lAnswer == mCurData.ldblAnswer);
        } catch (NumberFormatException e) {
            res = false;
        }

        updateEditBkColor(focusedEdit, res);
        return (res) ? 1 : 0;
    }
    @Override
    void showAnswer(){
        simpleAnswer.setText(mCurData.calcDecimals_answer());
        showMessageView(MsgFF_Answer_Simple);
    }

    @Override
    void applyCurData(RespondData respData) {
        respData.calcDecimals();

        initEdit(true, false, task, respData.calcDecimals_task(), false);
        initEdit(false, true, answer, mCurData.calcDecimals_answerOnly(), true);
        // The field length is set one above getTextLength(false) of the text initEdit has just
        // placed.
        answer.setTextLen(answer.getTextLength(false) + 1);

        layout.requestLayout();
    }
}
