/*
 * Trains comparing two fractions: the learner picks <, = or > with three buttons.
 * updateTextLenWebView looks up the task and answer views and sets their lengths. applyCurData
 * shows both fractions with a '?' in place of the sign. Each button stores its symbol in
 * AnswerSign and calls applyResult, and checkAnswer works out the correct sign and grades the
 * choice through checkAndUpdate. showAnswer prints CorrectAns, which only checkAndUpdate sets, so
 * the displayed sign depends on a check having run for the current task.
 */
package org.calbevel;

import android.view.View;

public class msbTrainingActivityCompareFractions  extends msbBaseTrainingActivity  {
    protected volatile TextViewTextAutosize num1;
    protected volatile TextViewTextAutosize num2;
    protected volatile TextViewTextAutosize sign;
    protected volatile TextViewTextAutosize den1;
    protected volatile TextViewTextAutosize den2;
    protected volatile View fr1;
    protected volatile View fr2;
    /**
     * one1 and one2 take the place of fr1 and fr2 when a fraction is exactly 1/1.
     */
    protected volatile View one1;
    protected volatile View one2;

    protected volatile View ans_fr1;
    protected volatile View ans_fr2;
    protected volatile View ans_one1;
    protected volatile View ans_one2;
    protected volatile TextViewTextAutosize ans_num1;
    protected volatile TextViewTextAutosize ans_num2;
    protected volatile TextViewTextAutosize ans_sign;
    protected volatile TextViewTextAutosize ans_den1;
    protected volatile TextViewTextAutosize ans_den2;

    private final static int [] onesGroup = new int []{
        R.id.one1, R.id.one2
    };
    private final static int [] ansOnesGroup = new int []{
        R.id.ans_one1, R.id.ans_one2
    };
    private final static int [] askFractionsGroup = new int []{
        R.id.num1, R.id.den1, R.id.num2, R.id.den2, R.id.fr_sign
    };
    private final static int [] answerFractionsGroup = new int []{
        R.id.csfr_ans_num1, R.id.csfr_ans_den1, R.id.csfr_ans_num2, R.id.csfr_ans_den2, R.id.csfr_ans_sign,
    };
    /**
     * The three comparison buttons are handed to mMainL as their own group, next to the task and
     * answer groups.
     */
    private final static int [] buttons = new int []{
        R.id.less_btn, R.id.equal_btn, R.id.greater_btn
    };

    void updateTextLenWebView(){
        num1 = (TextViewTextAutosize)findViewById(R.id.num1);
        num2 = (TextViewTextAutosize)findViewById(R.id.num2);
        den1 = (TextViewTextAutosize)findViewById(R.id.den1);
        den2 = (TextViewTextAutosize)findViewById(R.id.den2);
        sign = (TextViewTextAutosize)findViewById(R.id.fr_sign);


        ans_num1 = (TextViewTextAutosize)findViewById(R.id.csfr_ans_num1);
        ans_num2 = (TextViewTextAutosize)findViewById(R.id.csfr_ans_num2);
        ans_den1 = (TextViewTextAutosize)findViewById(R.id.csfr_ans_den1);
        ans_den2 = (TextViewTextAutosize)findViewById(R.id.csfr_ans_den2);
        ans_sign = (TextViewTextAutosize)findViewById(R.id.csfr_ans_sign);

        fr1 = findViewById(R.id.l_fr1);
        fr2 = findViewById(R.id.l_fr2);
        one1  = findViewById(R.id.l_one1);
        one2  = findViewById(R.id.l_one2);

        ans_fr1 = findViewById(R.id.ans_l_fr1);
        ans_fr2 = findViewById(R.id.ans_l_fr2);
        ans_one1  = findViewById(R.id.ans_l_one1);
        ans_one2  = findViewById(R.id.ans_l_one2);

        //Max 2 digit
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

        mMainL.addGroup(onesGroup);
        mMainL.addGroup(ansOnesGroup);
        mMainL.addGroup(askFractionsGroup);
        mMainL.addGroup(answerFractionsGroup);
        mMainL.addGroup(buttons);
    }

    protected void setButtonCallbacksAdditional(){

        // Each compare button stores its symbol in AnswerSign first and only then calls
        // applyResult; checkAndUpdate reads AnswerSign, so the order matters.
        findViewById(R.id.less_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnswerSign = "<";
                applyResult();
            }
        });
        findViewById(R.id.equal_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnswerSign = "=";
                applyResult();
            }
        });
        findViewById(R.id.greater_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnswerSign = ">";
                applyResult();
            }
        });
        // gotItBtn goes straight on to the next task through doNextFact.
        findViewById(R.id.gotItBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doNextFact();
            }
        });
    }

    /**
     * Stores the correct sign for showAnswer, replaces the '?' placeholder with the learner's
     * choice and colours it; returns 1 on a match and 0 otherwise.
     */
    private int checkAndUpdate(String correctSign){
        CorrectAns = correctSign;

        sign.setText(AnswerSign);
        sign.setBackgroundColor(Utils.ACTIVITY_TASK_COLOR);
        if(AnswerSign.equals(CorrectAns)){
            sign.setTextColor(Utils.ACTIVITY_NORMAL_TEXT_COLOR);
            return 1;
        } else {
            sign.setTextColor(Utils.ACTIVITY_ERROR_TEXT_COLOR);
            return 0;
        }
    }

    int checkAnswer(){
        //noinspection ConstantConditions
        int nRes1 = (mCurData.num1 * 10000)/mCurData.den1;
        int nRes2 = (mCurData.num2 * 10000)/mCurData.den2;

        if(nRes1<nRes2)
            return checkAndUpdate("<");
        else if(nRes1>nRes2)
            return checkAndUpdate(">");
        else
            return  checkAndUpdate("=");
    }

    void showAnswer(){
        // Only a fraction equal to 1/1 is swapped for the one view; 2/2 is still shown as a
        // fraction.
        if(mCurData.num1==1 && mCurData.den1==1){
            ans_fr1.setVisibility(View.INVISIBLE);
            ans_one1.setVisibility(View.VISIBLE);
        }else{
            ans_one1.setVisibility(View.INVISIBLE);
            ans_fr1.setVisibility(View.VISIBLE);
        }
        if(mCurData.num2==1 && mCurData.den2==1){
            ans_fr2.setVisibility(View.INVISIBLE);
            ans_one2.setVisibility(View.VISIBLE);
        }else{
            ans_one2.setVisibility(View.INVISIBLE);
            ans_fr2.setVisibility(View.VISIBLE);
        }
        ans_num1.setText(Integer.toString(mCurData.num1));
        ans_num2.setText(Integer.toString(mCurData.num2));
        ans_den1.setText(Integer.toString(mCurData.den1));
        ans_den2.setText(Integer.toString(mCurData.den2));
        // CorrectAns holds whatever the last checkAndUpdate stored, or the empty initial value if
        // no check has run.
        ans_sign.setText(CorrectAns);
        showMessageView(MsgFF_Answer_SimpFr);
    }

    void applyCurData(RespondData respData){
        respData.calcSimplifyFraction();

        if(mCurData.num1==1 && mCurData.den1==1){
            fr1.setVisibility(View.INVISIBLE);
            one1.setVisibility(View.VISIBLE);
        } else {
            one1.setVisibility(View.INVISIBLE);
            fr1.setVisibility(View.VISIBLE);
        }
        if(mCurData.num2==1 && mCurData.den2==1){
            fr2.setVisibility(View.INVISIBLE);
            one2.setVisibility(View.VISIBLE);
        } else {
            one2.setVisibility(View.INVISIBLE);
            fr2.setVisibility(View.VISIBLE);
        }
        ans_one1.setVisibility(View.INVISIBLE);

        initEdit(true, false, num1, Integer.toString(mCurData.num1), false);
        initEdit(true, false, den1, Integer.toString(mCurData.den1), false);
        initEdit(true, false, num2, Integer.toString(mCurData.num2), false);
        initEdit(true, false, den2, Integer.toString(mCurData.den2), false);
        // The sign starts as a '?' placeholder that checkAndUpdate overwrites with the learner's
        // choice.
        initEdit(true, false, sign, "?", false);
    }

    /**
     * Symbol of the last button pressed; empty until a button is clicked.
     */
    private volatile String AnswerSign = "";
    /**
     * Correct symbol from the last checkAndUpdate, read by showAnswer.
     */
    private volatile String CorrectAns = "";
}
