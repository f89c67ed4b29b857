/*
 * Runs a drill with a single integer answer whose task and answer texts come from RespondData's
 * LCM/GCF helpers. applyCurData has respData compute the problem and shows its task text.
 * checkAnswer compares the integer in the focused field with mCurData.answer. showAnswer displays
 * the worked answer text built for mRusLanguage. updateTextLenWebView must run first because it
 * looks up the views the others use.
 */
package org.calbevel;

import android.view.View;

public class msbTrainingActivityLcmGcf extends msbBaseTrainingActivity {
    protected volatile View layout;

    protected volatile TextViewTextAutosize task;
    protected volatile TextViewTextAutosize answer;
    protected volatile TextViewTextAutosize textSizeView;

    protected volatile TextViewTextAutosize simpleAnswer;

    private static final int[] askWndsGroup = {R.id.twownd_answer
                                              ,R.id.twownd_task
                                              , R.id.twownd_text_size};
    private static final int[] answerGroup = {R.id.answer_simple
    };

    @Override
    void updateTextLenWebView() {
        task = findViewById(R.id.twownd_task);
        answer = findViewById(R.id.twownd_answer);
        textSizeView = findViewById(R.id.twownd_text_size);
        layout = findViewById(R.id.twownd_layout);
        // The task and answer fields get fixed lengths of 0 and 3 and stop auto-sizing, while
        // textSizeView carries the overall length of 21.
        task.setTextLen(0);
        answer.setTextLen(3);
        textSizeView.setTextLen(21);
        task.disableAutoSize();
        answer.disableAutoSize();

        simpleAnswer = findViewById(R.id.answer_simple);
        simpleAnswer.setTextLen(20);
        mMainL.addGroup(askWndsGroup);
        mMainL.addGroup(answerGroup);
    }

    @Override
    int checkAnswer() {
        boolean res;
        try {
            // A NumberFormatException while reading the focused field counts as a wrong answer,
            // and the field is still coloured.
            res = (getIntFromView(focusedEdit, -1) == mCurData.answer);
        } catch (NumberFormatException e) {
            res = false;
        }
        updateEditBkColor(focusedEdit, res);
        return res ? 1 : 0;
    }

    @Override
    void showAnswer() {
        simpleAnswer.setText(mCurData.calcLCMGCF_answer(mRusLanguage));
        showMessageView(MsgFF_Answer_Simple);
    }

    @Override
    void applyCurData(RespondData respData) {
        respData.calcLcmGcf();
        String stask = respData.calcLCMGCF_task(true, mRusLanguage);
        initEdit(true, false, task,stask, false);
        // The answer field starts empty and is the only one passed true as the second flag.
        initEdit(false, true, answer,"", false);
        layout.requestLayout();
    }
}
