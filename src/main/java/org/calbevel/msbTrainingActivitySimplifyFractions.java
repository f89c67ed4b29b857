/*
 * Runs a fraction drill: applyCurData has RespondData compute the problem, shows num1/den1
 * followed by "=", and leaves num2 and den2 empty for the user. checkAnswer requires both typed
 * values to equal mCurData.num2 and mCurData.den2 exactly and colours each field separately.
 * showAnswer fills a parallel answer panel with the full equation. updateTextLenWebView must run
 * before the others because it looks up every view they use.
 */
package org.calbevel;

public class msbTrainingActivitySimplifyFractions extends msbBaseTrainingActivity {

    protected volatile TextViewTextAutosize num1,den1;
    protected volatile TextViewTextAutosize num2,den2;
    protected volatile TextViewTextAutosize sign;

    protected volatile TextViewTextAutosize ans_num1,ans_den1;
    protected volatile TextViewTextAutosize ans_num2,ans_den2;
    protected volatile TextViewTextAutosize ans_sign;


    private static final int []askFractionsGroup={R.id.num1,R.id.den1,R.id.num2,R.id.den2,R.id.fr_sign};
    private static final int []answerFractionsGroup={R.id.csfr_ans_num1,R.id.csfr_ans_den1
                                                    ,R.id.csfr_ans_num2,R.id.csfr_ans_den2
                                                    ,R.id.csfr_ans_sign};
    @Override
    void updateTextLenWebView() {
        num1 = findViewById(R.id.num1);
        num2 = findViewById(R.id.num2);
        den1 = findViewById(R.id.den1);
        den2 = findViewById(R.id.den2);
        sign = findViewById(R.id.fr_sign);

        ans_num1 = findViewById(R.id.csfr_ans_num1);
        ans_num2 = findViewById(R.id.csfr_ans_num2);
        ans_den1 = findViewById(R.id.csfr_ans_den1);
        ans_den2 = findViewById(R.id.csfr_ans_den2);
        ans_sign = findViewById(R.id.csfr_ans_sign);
        // Each fraction field gets a length of 2 and the sign a length of 1, and the answer panel
        // below repeats the same values.
        num1.setTextLen(2);
        num2.setTextLen(2);
        sign.setTextLen(1);
        den1.setTextLen(2);
        den2.setTextLen(2);

        ans_num1.setTextLen(2);
        ans_num2.setTextLen(2);
        ans_sign.setTextLen(1);
        ans_den1.setTextLen(2);
        ans_den2.setTextLen(2);

        mMainL.addGroup(askFractionsGroup);
        mMainL.addGroup(answerFractionsGroup);
    }

    @Override
    int checkAnswer(){
        int num_u = getIntFromView(num2,-1);
        int den_u = getIntFromView(den2,-1);

        // Each field is judged and coloured on its own, so a correct numerator shows as correct
        // beside a wrong denominator; the result is 1 only when both match.
        boolean res1 = (num_u == mCurData.num2);
        boolean res2 = (den_u == mCurData.den2);
        updateEditBkColor(num2, res1);
        updateEditBkColor(den2, res2);

        return res1 && res2 ? 1 : 0;

    }

    @Override
    void showAnswer(){
        ans_num1.setText(Integer.toString(mCurData.num1));
        ans_num2.setText(Integer.toString(mCurData.num2));
        ans_den1.setText(Integer.toString(mCurData.den1));
        ans_den2.setText(Integer.toString(mCurData.den2));
        // The answer panel gets its own "=" sign, as applyCurData sets one for the task row.
        ans_sign.setText("=");
        showMessageView(MsgFF_Answer_SimpFr);
    }

    @Override
    void applyCurData(RespondData data){
        data.calcSimplifyFraction();

        // Each answer field is paired with the digit count of its expected value; for example,
        // num2 = 3 and den2 = 16 give 1 and 2.
        mEditRow = new editsRow[] {new editsRow(num2
                    ,Integer.toString(data.num2).length())
                ,new editsRow(den2,Integer.toString(data.den2).length())
                };

        // The given fraction is filled in as fixed text and both answer fields start empty; only
        // num2 gets true as the second flag.
        initEdit(true, false, num1,Integer.toString(mCurData.num1), false);
        initEdit(true, false, den1,Integer.toString(mCurData.den1), false);

        initEdit(false, true, num2,"",false);
        initEdit(false, false, den2,"",false);

        sign.setText("=");
    }
}
