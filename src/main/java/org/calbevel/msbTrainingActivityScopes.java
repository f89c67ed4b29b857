/*
 * Runs a drill where the user builds an expression from letter, parenthesis and operator buttons
 * that append to focusedEdit, and that expression is checked against mCurData.str_m2. checkAnswer
 * passes both strings through NormalizeAnswer, which collapses each parenthesised group and then
 * uses equation2string, sortMergeEqs and hasPref to build a canonical string, so the same sum or
 * product written in another order is accepted. applyCurData calls calcScopes, swaps the image of
 * the letter button named by substrFrom, and resizes the fields to the expected answer.
 * updateTextLenWebView must run first because it stores the views and grpIdx_askWndsGroup.
 */
package org.calbevel;

import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class msbTrainingActivityScopes extends msbBaseTrainingActivity {


    protected volatile TextViewTextAutosize task;
    protected volatile TextViewTextAutosize textSizeView;
    protected volatile TextViewTextAutosize answer;
    protected volatile TextViewTextAutosize simpleAnswer;
    protected volatile View layout;

    /**
     * A to D are kept as fields so applyCurData can swap one of their images; btE is only wired up
     * in setButtonCallbacksAdditional.
     */
    protected volatile ImageButton mA,mB,mC,mD;

    private static final int[] askWndsGroup = {R.id.twownd_answer
            ,R.id.twownd_task
            , R.id.twownd_text_size
    };

    private static final int[] answerGroup = {R.id.answer_simple
    };
    private static final int[] buttonsGroup = {R.id.btA,R.id.btB,R.id.btC,R.id.btD
                                                ,R.id.btE,R.id.btLP,R.id.btRP
                                                ,R.id.btPlus,R.id.btMinus,R.id.btDiv,R.id.btMul
                                                ,R.id.btDel,R.id.btOK};
    /**
     * Index that addGroup returns for askWndsGroup, kept so applyCurData can refresh that group
     * after it changes the field lengths.
     */
    private volatile int grpIdx_askWndsGroup;
    @Override
    void updateTextLenWebView() {
        mA = findViewById(R.id.btA);
        mB = findViewById(R.id.btB);
        mC = findViewById(R.id.btC);
        mD = findViewById(R.id.btD);
        task = findViewById(R.id.twownd_task);
        answer = findViewById(R.id.twownd_answer);
        textSizeView = findViewById(R.id.twownd_text_size);

        layout = findViewById(R.id.twownd_layout);

        task.setTextLen(0);
        answer.setTextLen(10);
        textSizeView.setTextLen(41);
        task.disableAutoSize();
        answer.disableAutoSize();

        simpleAnswer = findViewById(R.id.answer_simple);
        simpleAnswer.setTextLen(41);
        grpIdx_askWndsGroup = mMainL.addGroup(askWndsGroup);
        mMainL.addGroup(answerGroup);
        mMainL.addGroup(buttonsGroup);
    }

    @Override
    protected void setButtonCallbacksAdditional() {
        // Replaces mOKCredits with a four-entry table for this screen before the buttons are wired
        // up.
        mOKCredits = new int[4];
        mOKCredits[0] = 3;
        mOKCredits[1] = 5;
        mOKCredits[2] = 7;
        mOKCredits[3] = 10;

        registerBtn(R.id.btA,'A');
        registerBtn(R.id.btB,'B');
        registerBtn(R.id.btC,'C');
        registerBtn(R.id.btD,'D');
        registerBtn(R.id.btE,'E');
        registerBtn(R.id.btLP,'(');
        registerBtn(R.id.btRP,')');

        registerBtn(R.id.btPlus,'+');
        registerBtn(R.id.btMinus,'-');
        // The divide button types the sign U+00F7, which equation2string accepts in the same way
        // as '/'.
        registerBtn(R.id.btDiv,'\u00F7');
        // The multiply button types a lower-case 'x'; NormalizeAnswer upper-cases it to 'X' before
        // equation2string sees it.
        registerBtn(R.id.btMul,'x');

        View btView = findViewById(R.id.btDel);
        // Delete trims one character from the end of focusedEdit and does nothing when there is no
        // focused field or the field is empty. Text from substrTo that is longer than one
        // character needs one press per character.
        if ( btView != null ) btView.setOnClickListener(new
                                                             View.OnClickListener() {
                                                                 @Override
                                                                 public void onClick(View v) {
                                                                     if (focusedEdit != null) {
                                                                         CharSequence cs = focusedEdit.getText();
                                                                         int l = cs.length();
                                                                         if (l > 0) {
                                                                             cs = cs.subSequence(0, l - 1);
                                                                             focusedEdit.setText(cs);
                                                                         }
                                                                     }
                                                                 }
                                                             }
        );
    }
    private void registerBtn(int v_id
                             ,final char smb){
        View btView = findViewById(v_id);
        btView.setOnClickListener(new
                                       View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               String insText;
                                               // The letter equal to mCurData.substrFrom types
                                               // mCurData.substrTo instead of itself, matching the
                                               // image applyCurData put on that button. When there
                                               // is no current data, each button types its own
                                               // symbol.
                                               if ( mCurData != null && smb == mCurData.substrFrom )
                                                   insText = mCurData.substrTo;
                                               else
                                                  insText = String.valueOf(smb);
                                               // Text is always appended at the end, not at a
                                               // cursor position.
                                               CharSequence cs = focusedEdit.getText();
                                               focusedEdit.setText(cs + insText);
                                           }
                                       }
        );
    }
    @Override
    int checkAnswer() {
        boolean res = false;
        String userAnswer;
        try {
            userAnswer = focusedEdit.getText().toString();
            // An empty entry puts "?" in the field for display, but the empty string read before
            // that is what gets normalized and compared.
            if ( userAnswer.length() == 0 ) {
                focusedEdit.setText("?");
            }
            userAnswer = NormalizeAnswer(userAnswer);
            // Both sides go through the same normalization, so A+B typed against an expected B+A
            // gives mAmB on each side and matches.
            res = NormalizeAnswer(mCurData.str_m2).equals(userAnswer);
        } catch (NumberFormatException e) {}
        updateEditBkColor(focusedEdit, res);
        return res ? 1 : 0;
    }

    String NormalizeAnswer(String text){
        try {
            // Upper-casing keeps operands apart from the lower-case prefixes m, n, k and l added
            // later, and turns a typed 'x' into 'X'.
            text = text.toUpperCase();
            List<String> eqs = Collections.synchronizedList(new ArrayList<String>());
            // Each non-space character becomes its own one-character token.
            for ( int i = 0; i < text.length(); ++i ){
                char c = text.charAt(i);
                if ( c == ' ' ) continue;
                eqs.add(String.valueOf(c));
            }
            for ( int i = 0; i < eqs.size(); ++i ){
                // A parenthesised group is replaced in place by its canonical string, which then
                // acts as one operand. The group ends at the first ')' after it, so nested
                // parentheses are not paired.
                if ( eqs.get(i).equals("(")){
                    List<String> scEqs = Collections.synchronizedList(new ArrayList<String>());
                    int j = i + 1;
                    while ( j < eqs.size() && !(eqs.get(j).equals(")")) ){
                        scEqs.add(eqs.get(j));
                        ++j;
                    }
                    String scEq = equation2string(scEqs);
                    // Removes the ')' and the inner tokens from the right end back to i+1. Without
                    // a closing ')', j equals the list size, remove throws, and the catch returns
                    // WRONG_DATA.
                    while ( j > i ) { eqs.remove(j); --j; }
                    // For example, Cx(A+B) tokenized as [C, X, (, A, +, B, )] becomes [C, X,
                    // mAmB].
                    eqs.set(i,scEq);
                }
            }
            return equation2string(eqs);
        } catch (Exception e ) {
            return "WRONG_DATA";
        }
    }


    /**
     * Turns a list of tokens into a canonical string: each operator becomes a prefix
     * of the following operand ('m' plus, 'n' minus, 'k' multiply, 'l' divide),
     * then the factors of each term, and neighbouring one-operand terms, are sorted so equal
     * expressions written in another order give equal strings.
     */
    String equation2string( List<String> eqs ){

        // An empty list, as produced by "()", yields an empty token.
        if ( eqs.size() == 0 )  return "";

        // remove spaces
        for ( int i = eqs.size() - 1; i >= 0; --i )
            if ( eqs.get(i).equals(" ") )
                eqs.remove(i);

        // attach operators as prefixes to the following operand
        int lastMD = 10;
        // The scan runs right to left from the second-to-last token, so removing the operator at i
        // leaves the earlier indices unchanged. A trailing operator has nothing after it and stays
        // a token of its own.
        for ( int i = eqs.size() - 2; i >= 0; --i ) {
            if ( eqs.get(i).equals("+") ) {
                eqs.set(i + 1, "m" + eqs.get(i + 1));
            } else if ( eqs.get(i).equals("-") ) {
                eqs.set(i + 1, "n" + eqs.get(i + 1));
            } else if ( eqs.get(i).equals("x") || eqs.get(i).equals("X") || eqs.get(i).equals("*") ) {
                eqs.set(i + 1, "k" + eqs.get(i + 1));
            } else if ( eqs.get(i).equals("/") || eqs.get(i).equals("\u00F7") ) {
                eqs.set(i + 1, "l" + eqs.get(i + 1));
            } else {
                continue;
            }
            eqs.remove(i);
            // lastMD ends as the smallest index where an operator was found, or stays at 10 when
            // there is none.
            lastMD = i;
        }
        // insert first sum symbol if required
        if ( lastMD > 0 && eqs.size() > 0 ){
            // The leading operand gets an implicit plus unless the expression starts with an
            // operator: -A+B gives [nA, mB], and a lone A gives [mA].
            eqs.set(0, "m" + eqs.get(0));
        }
        // Factors are ordered first. For example, BxA gives [mB, kA], and the swap in sortMergeEqs
        // turns it into [mA, kB], the same result as AxB.
        sortMergeEqs(eqs, "kl"); // sort
        // Single-operand terms are ordered next; since 'm' sorts before 'n', -B+A becomes [mA,
        // nB], the same as A-B.
        sortMergeEqs(eqs, "mn"); // sort
        StringBuffer sb = new StringBuffer();
        for ( String e : eqs ) {
            sb.append (e);
        }
        return sb.toString();
    }

    /**
     * Compares neighbouring pairs and swaps where the rules below apply: a multiplied factor with the
     * term's first factor, two factors, or two terms of one operand each. After any swap the scan
     * restarts at index 1, so it ends only after a full pass with no swap.
     */
    void sortMergeEqs( List<String> eqs, String pref ){
        int i = 1;
        while ( i < eqs.size() ){
            boolean swapped = false;
            // A factor whose left neighbour is not a factor is compared with that term's first
            // operand; only their bodies trade places, and each keeps its own prefix.
            if ( hasPref(eqs.get(i),pref) && !hasPref(eqs.get(i-1),pref)){

                String e_pref1 = eqs.get(i).substring(0,1);
                String e_pref2 = eqs.get(i-1).substring(0,1);

                String e1 = eqs.get(i).substring(1);
                String e2 = eqs.get(i-1).substring(1);

                // Only a multiplied factor moves, so B÷A keeps its order and stays distinct from
                // A÷B. (A+B)xC starts as [mmAmB, kC] and becomes [mC, kmAmB], matching Cx(A+B).
                if ( e_pref1.charAt(0) == 'k' && e2.compareTo(e1) > 0 ) {
                    // swap eqs
                    eqs.set(i - 1, e_pref2 + e1);
                    eqs.set(i, e_pref1 + e2);
                    swapped = true;
                }
            }else if (hasPref(eqs.get(i),pref) && hasPref(eqs.get(i-1),pref)
                    && (pref.equals("kl") || i + 1 == eqs.size() || hasPref(eqs.get(i+1),pref)) ){
                // Two neighbouring factors are always compared, but two terms only when the one at
                // i is followed by another term or the end, so terms with factors never move.
                // Whole strings are compared, so k sorts before l; for example, [mA, lB, kC]
                // becomes [mA, kC, lB].
                String e1 = eqs.get(i);
                String e2 = eqs.get(i-1);
                if ( e2.compareTo(e1) > 0 ) {
                    // swap eqs
                    eqs.set(i - 1, e1);
                    eqs.set(i, e2);
                    swapped = true;
                }
            }
            if (!swapped) {
                ++i;
            } else {
                // restart the scan after a swap
                i = 1;
            }
        }
    }

    boolean hasPref(String eq, String pref){
        // An empty token never matches, which also keeps substring(0,1) from failing on it.
        if ( eq.length() < 1 ) return false;
        return(pref.contains(eq.substring(0,1)));
    }
    @Override
    void showAnswer() {
        String ans = mCurData.str_m1 + " = " + mCurData.str_m2;
        simpleAnswer.setText(ans);
        showMessageView(MsgFF_Answer_Simple);
    }

    @Override
    int getActivityMaxProblemTime(){
        // This screen returns 30000 instead of the base class's value.
        return 30000;
    }

    @Override
    void applyCurData(RespondData respData) {
        // calcScopes runs first because substrFrom and subIdTo are read right after it.
        respData.calcScopes();
        // Only the button named by substrFrom gets the image subIdTo. The other three are reset to
        // their plain images, which undoes a swap left over from the previous problem.
        if ( respData.substrFrom == 'A') mA.setImageResource(respData.subIdTo ) ; else mA.setImageResource(R.drawable.btna);
        if ( respData.substrFrom == 'B') mB.setImageResource(respData.subIdTo ) ; else mB.setImageResource(R.drawable.btnb);
        if ( respData.substrFrom == 'C') mC.setImageResource(respData.subIdTo ) ; else mC.setImageResource(R.drawable.btnc);
        if ( respData.substrFrom == 'D') mD.setImageResource(respData.subIdTo ) ; else mD.setImageResource(R.drawable.btnd);

        String sE = respData.str_m1 + " = ";
        initEdit(true, false, task,sE, false);
        initEdit(false, true, answer,"", false);
        // Field lengths follow the expected answer. For str_m1 "A+B" and str_m2 "B+A", sE is "A+B
        // = " (6 characters), so answer gets 3 and textSizeView gets 3 + 6 + 2 = 11.
        answer.setTextLen(respData.str_m2.length());
        textSizeView.setTextLen(respData.str_m2.length() + sE.length()  + 2);
        mMainL.updateGroup(grpIdx_askWndsGroup); // need update for external length change
        layout.requestLayout();
    }
}
