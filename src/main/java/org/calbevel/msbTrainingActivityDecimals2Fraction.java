/*
 * Runs a two-way drill between fractions and decimals: when mCurData.op is 8 the fraction m1/m2 is
 * shown and the user types its decimal, and for any other op the decimal of m1/m2 is shown and the
 * user types numerator and denominator. updateTextLenWebView must run first, since it looks up
 * every view the other overrides write to. applyCurData picks the mode's layout and fills the
 * fixed fields. checkAnswer reads the user fields and colours them. showAnswer fills a separate
 * answer panel whose left and right halves swap so the answer reads in the same direction as the
 * task.
 */
package org.calbevel;

import android.view.View;

public class msbTrainingActivityDecimals2Fraction extends msbBaseTrainingActivity {
    protected volatile View dotButton;
    protected volatile View dec2fractView;
    protected volatile View fract2decView;

    protected volatile TextViewTextAutosize dec2fract_dec;
    protected volatile TextViewTextAutosize dec2fract_num;
    protected volatile TextViewTextAutosize dec2fract_den;

    protected volatile TextViewTextAutosize fract2dec_dec;
    protected volatile TextViewTextAutosize fract2dec_num;
    protected volatile TextViewTextAutosize fract2dec_den;

    protected volatile View layout;

    /**
     * Both task layouts share one id group, so the fields of either mode are handed to mMainL
     * together even though only one layout is visible at a time.
     */
    private static final int []askWndsGroup={R.id.dec2fract_dec,R.id.dec2fract_sign,R.id.dec2fract_num,R.id.dec2fract_den,
            R.id.fract2dec_dec, R.id.fract2dec_sign, R.id.fract2dec_num, R.id.fract2dec_den};
    /**
     * Ids of the answer panel, covering both the fraction-left and the decimal-left arrangements
     * that showAnswer switches between.
     */
    private static final int []answerFractionsGroup={R.id.ans_one1,R.id.csfr_ans_num1,R.id.csfr_ans_den1,R.id.csfr_ans_sign
            ,R.id.ans_one2,R.id.csfr_ans_num2,R.id.csfr_ans_den2};

    protected volatile TextViewTextAutosize ans_dec2fract_dec;
    protected volatile TextViewTextAutosize ans_dec2fract_num;
    protected volatile TextViewTextAutosize ans_dec2fract_den;
    protected volatile TextViewTextAutosize ans_fract2dec_dec;
    protected volatile TextViewTextAutosize ans_fract2dec_num;
    protected volatile TextViewTextAutosize ans_fract2dec_den;

    protected volatile View ans_View;

    protected volatile View ans_frL;
    protected volatile View ans_frR;
    protected volatile View ans_decL;
    protected volatile View ans_decR;

    @Override
    void updateTextLenWebView(){
        dotButton = findViewById(R.id.btPoint);
        dec2fractView = findViewById(R.id.dec2fract_layout);
        fract2decView = findViewById(R.id.fract2dec_layout);

        dec2fract_dec = findViewById(R.id.dec2fract_dec);
        dec2fract_num = findViewById(R.id.dec2fract_num);
        dec2fract_den = findViewById(R.id.dec2fract_den);
        fract2dec_dec = findViewById(R.id.fract2dec_dec);
        fract2dec_num = findViewById(R.id.fract2dec_num);
        fract2dec_den = findViewById(R.id.fract2dec_den);
        layout = findViewById(R.id.dec2fr_layout);

        // Numerator and denominator fields get a length of 1 and the decimal fields 5; the same
        // values are repeated for the answer panel below.
        dec2fract_num.setTextLen(1);
        dec2fract_den.setTextLen(1);

        fract2dec_num.setTextLen(1);
        fract2dec_den.setTextLen(1);

        dec2fract_dec.setTextLen(5);
        fract2dec_dec.setTextLen(5);

        ans_View = findViewById(R.id.answer_comp_simp_fr);

        ans_frL =findViewById(R.id.ans_l_fr1);
        ans_frR =findViewById(R.id.ans_l_fr2);
        ans_decL =findViewById(R.id.ans_l_one1);
        ans_decR =findViewById(R.id.ans_l_one2);

        // The id pairing is crossed. In decimal-to-fraction mode the decimal is the left one-cell
        // (ans_one1) and the fraction is the right pair (num2/den2); fraction-to-decimal uses the
        // opposite sides.
        ans_dec2fract_dec = findViewById(R.id.ans_one1);
        ans_dec2fract_num = findViewById(R.id.csfr_ans_num2);
        ans_dec2fract_den = findViewById(R.id.csfr_ans_den2);

        ans_fract2dec_dec = findViewById(R.id.ans_one2);
        ans_fract2dec_num = findViewById(R.id.csfr_ans_num1);
        ans_fract2dec_den = findViewById(R.id.csfr_ans_den1);

        ans_dec2fract_num.setTextLen(1);
        ans_dec2fract_den.setTextLen(1);

        ans_fract2dec_num.setTextLen(1);
        ans_fract2dec_den.setTextLen(1);

        ans_dec2fract_dec.setTextLen(5);
        ans_fract2dec_dec.setTextLen(5);

        mMainL.addGroup(askWndsGroup);
        mMainL.addGroup(answerFractionsGroup);
    }

    @Override
    int checkAnswer(){
        boolean res;
        // These start at -1 so the colouring below still has a value to compare if parsing throws
        // before a field is read.
        int num = -1;
        int den = -1;
        try {
            if (mCurData.op == 8) {
                double answerVal = getDoubleFromView(fract2dec_dec, -1.0);
                // Both operands are cast before dividing, so 3/8 gives 0.375 rather than the
                // integer result 0.
                double checkedVal = (double)mCurData.m1/(double)mCurData.m2;
                // Accepts values within 1e-5 of the exact quotient. For 1/3, typing 0.33333 is off
                // by about 3.3e-6 and passes, while 0.3333 is off by about 3.3e-5 and fails.
                res = (Math.abs(answerVal - checkedVal) < 1e-5);
            }
            else {
                num = getIntFromView(dec2fract_num, -1);
                den = getIntFromView(dec2fract_den, -1);
                // Both parts must equal m1 and m2 exactly, so an equal but differently scaled
                // fraction, such as 2/8 when m1/m2 is 1/4, is marked wrong.
                res = ((num == mCurData.m1) && (den == mCurData.m2));
            }
        } catch (NumberFormatException e) {
            res = false;
        }
        if (mCurData.op == 8)
            updateEditBkColor(fract2dec_dec, res);
        else {
            // Each field is coloured on its own, so a correct numerator is shown as correct even
            // when the denominator is wrong.
            updateEditBkColor(dec2fract_num, num == mCurData.m1);
            updateEditBkColor(dec2fract_den, den == mCurData.m2);
        }
        return res ? 1 : 0;
    }

    @Override
    void showAnswer(){
        double dans =  (double) mCurData.m1 / (double) mCurData.m2;
        if (mCurData.op == 8 ){
            // 8.fraction=>literal
            ans_frL.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden half's space in the layout, so the
            // visible half does not shift.
            ans_frR.setVisibility(View.INVISIBLE);
            ans_decL.setVisibility(View.INVISIBLE);
            ans_decR.setVisibility(View.VISIBLE);
            ans_fract2dec_dec.setText(Utils.double2Str(dans));
            ans_fract2dec_num.setText(Integer.toString(mCurData.m1));
            ans_fract2dec_den.setText(Integer.toString(mCurData.m2));
        }else{
            ans_frL.setVisibility(View.INVISIBLE);
            ans_frR.setVisibility(View.VISIBLE);
            ans_decL.setVisibility(View.VISIBLE);
            ans_decR.setVisibility(View.INVISIBLE);
            ans_dec2fract_dec.setText(Utils.double2Str(dans));
            ans_dec2fract_num.setText(Integer.toString(mCurData.m1));
            ans_dec2fract_den.setText(Integer.toString(mCurData.m2));
        }
        showMessageView(MsgFF_Answer_SimpFr);
        // update position to show
        ans_View.requestLayout();
    }

    @Override
    void applyCurData(RespondData d){
        double dans = (double)mCurData.m1/ (double)mCurData.m2;
        if (mCurData.op == 8 ){
            // 8.fraction=>literal
            fract2decView.setVisibility(View.VISIBLE);
            dec2fractView.setVisibility(View.INVISIBLE);

            // The decimal point button is shown only in the mode where a decimal is typed.
            dotButton.setVisibility(View.VISIBLE);

            // The given fraction is loaded as fixed text and only fract2dec_dec starts empty for
            // input. mEditRow is null in this mode, while the other mode lists its two answer
            // fields.
            initEdit(true, false, fract2dec_num,Integer.toString(mCurData.m1), true);
            initEdit(true, false, fract2dec_den,Integer.toString(mCurData.m2), true);
            initEdit(false, true, fract2dec_dec,"",false);
            mEditRow = null;
        }else{
            // literal=>fraction
            fract2decView.setVisibility(View.INVISIBLE);
            dec2fractView.setVisibility(View.VISIBLE);
            dotButton.setVisibility(View.INVISIBLE);
            // The shown decimal is Utils.double2Str of m1/m2, the same text that showAnswer
            // displays.
            initEdit(true, false, dec2fract_dec,Utils.double2Str(dans), true);

            initEdit(false, true, dec2fract_num,"",false);
            initEdit(false, false, dec2fract_den,"",false);

            // Pairs each answer field with the digit count of its expected value; for example, m1
            // = 3 and m2 = 40 give lengths 1 and 2.
            mEditRow = new editsRow[] {new editsRow(dec2fract_num
                                        ,Integer.toString(mCurData.m1).length())
                                      ,new editsRow(dec2fract_den
                                        ,Integer.toString(mCurData.m2).length())
            };
        }
        layout.requestLayout();
    }

}
