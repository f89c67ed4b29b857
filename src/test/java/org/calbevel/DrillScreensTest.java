/*
 * Opens each drill screen the way the app does. open builds an msbEngineTest, takes its first
 * pupil, selects the drill code, copies the engine's layout id into msbStatus and builds the
 * activity class the engine names. The helpers then press the screen's own keys, submitRight and
 * submitWrong check what a right or wrong answer changes, and pass moves the Robolectric clock so
 * timed steps run. Each test walks the engine's fixed fact sequence for one code, which is why
 * exact numbers can be expected. Points live in msbStatus.mCredits, which resetApp sets to 0
 * before each test.
 */
package org.calbevel;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 12-21 and 25: each drill screen opened as msbTraining.startActivity opens it, fed by the offline
 * engine, answered once right and once wrong through its own keys. The app's classes are instrumented so
 * that their System.currentTimeMillis follows the Robolectric clock: answers take no time unless the test
 * lets the clock run.
 */
@Config(instrumentedPackages = "org.calbevel")
public class DrillScreensTest extends AppTestBase {
    /**
     * Indexed by digit value, so type can map '0' to '9' with c - '0'.
     */
    private static final int[] DIGITS = {R.id.bt0, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8, R.id.bt9};
    /**
     * Kept so a test can drive the lifecycle, as closedScreenStopsItsClock does; act is the same
     * activity cast to the shared base class.
     */
    private ActivityController<? extends Activity> screen;
    private msbBaseTrainingActivity act;

    private void open(String code) {
        msbEngineTest engine = new msbEngineTest();
        msbStatus.mEngine = engine;
        // The steps run in the same sequence as a real start: account, then the first pupil, then
        // the drill code. The error callback ignores failures.
        engine.initWithAccountID("1234567890ABCDEF", null, err -> { });
        msbStatus.mSelectedStudent = engine.getStudents(0).get(0);
        engine.initForStudent(msbStatus.mSelectedStudent);
        msbStatus.mSelectedActivity = code;
        engine.initForActivity(code);
        UtilsActivityInfo info = engine.getActivityInfo();
        // Copied before setup, so the screen already finds its layout id when it is created.
        msbStatus.layoutId = info.layoutV;
        screen = Robolectric.buildActivity(info.activityClass.asSubclass(Activity.class)).setup();
        act = (msbBaseTrainingActivity) screen.get();
    }

    private void click(int id) {
        // performClick returns false for a view without a click listener, so a key that is not
        // wired fails the test here.
        assertTrue(act.findViewById(id).performClick());
    }

    private void type(String keys) {
        for (char c : keys.toCharArray())
            click(c == '.' ? R.id.btPoint : DIGITS[c - '0']);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return act.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void pass(double seconds) {
        // With the package instrumented, the app's clock follows the looper, so pass(2.1) makes an
        // answer take 2100 ms; the cast drops any fraction of a millisecond.
        ShadowLooper.idleMainLooper((long) (seconds * 1000), TimeUnit.MILLISECONDS);
    }

    /** Right answer: points rise and the answer panel shows; the next fact comes by itself after 2 s. */
    private void submitRight(int button, int answerPanel) {
        int before = msbStatus.mCredits;
        click(button);
        // Only a rise is checked, because the gain depends on how fast the answer came.
        assertTrue(msbStatus.mCredits > before);
        assertTrue(visible(answerPanel));
        assertFalse(visible(R.id.Explanation));
    }

    /** Wrong answer: red text (redId 0: none), the explanation holds the given texts; "Got it" brings the next fact. */
    private void submitWrong(int button, int redId, String... explained) {
        click(button);
        if (redId != 0)
            assertEquals(Utils.ACTIVITY_ERROR_TEXT_COLOR, ((TextView) act.findViewById(redId)).getCurrentTextColor());
        assertTrue(visible(R.id.Explanation));
        // The explanation arrives through loadDataWithBaseURL. Its HTML loses the style block and
        // all tags, and &nbsp; becomes a space, so the expected texts can be plain words.
        String html = Shadows.shadowOf((WebView) act.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // (?s) lets the style match span lines; the greedy .* runs to the last </style>.
        String plain = html.replaceAll("(?s)<style.*</style>|<[^>]*>", "").replace("&nbsp;", " ");
        for (String s : explained)
            assertTrue(s + " not in: " + plain, plain.contains(s));
        click(R.id.gotItBtn);
        assertFalse(visible(R.id.Explanation));
    }

    @Test
    public void arithmeticFacts() {
        open("D");
        // prod is empty before an answer, which leaves a trailing space after "=".
        assertEquals("144 ÷ 12 = ", text(R.id.m1) + " " + text(R.id.sign) + " " + text(R.id.m2) + " = " + text(R.id.prod));
        type("12");
        submitRight(R.id.btOK, R.id.answer_simple);
        assertEquals("144 ÷ 12 = 12", text(R.id.answer_simple));
        // Two seconds on the clock bring the next fact with no click.
        pass(2);
        assertEquals("15", text(R.id.m1));
        type("4");
        // 4 is wrong for 15 ÷ 5, so prod turns red and the explanation gives the matching
        // multiplication.
        submitWrong(R.id.btOK, R.id.prod, "5 x 3 = 15, so 15 ÷ 5 = 3");
        // algebra window: 42 ÷ ? = 6
        assertEquals("42 ÷  = 6", text(R.id.m1) + " " + text(R.id.sign) + " " + text(R.id.m2) + " = " + text(R.id.prod));
        // Here the empty field is m2, so the typed 7 completes 42 ÷ 7 = 6.
        type("7");
        submitRight(R.id.btOK, R.id.answer_simple);
        assertEquals("42 ÷ 7 = 6", text(R.id.answer_simple));
    }

    @Test
    public void strategies() {
        open("s");
        assertEquals("7+1", text(R.id.m1) + text(R.id.sign) + text(R.id.m2));
        assertTrue(visible(R.id.count_up));
        assertFalse(visible(R.id.count_down));
        // 7+1 offers only counting up. Choosing it earns no points but shows the digit keys for
        // the sum.
        click(R.id.count_up);
        assertEquals(0, msbStatus.mCredits);
        assertTrue(visible(R.id.Buttons));
        type("8");
        submitRight(R.id.btOK, R.id.answer_simple);
        assertEquals("7 + 1 = 8", text(R.id.answer_simple));
        pass(2);
        assertEquals("6+6", text(R.id.m1) + text(R.id.sign) + text(R.id.m2));
        // 6+6 is a double, so make_ten is the wrong strategy; the explanation names the double
        // partner, and Got it brings 7+8.
        submitWrong(R.id.make_ten, 0, "Double partner");
        assertEquals("7+8", text(R.id.m1) + text(R.id.sign) + text(R.id.m2));
        assertTrue(visible(R.id.Buttons2));
    }

    @Test
    public void addSubFractions() {
        open("E");
        // 1 - 1/3: common denominator, both numerators over it, result numerator
        assertTrue(visible(R.id.pos1_1));
        assertEquals("1/3", text(R.id.num2) + "/" + text(R.id.den2));
        // 3312 means common denominator 3, numerators 3 and 1, and result numerator 2, which gives
        // 3/3 − 1/3 = 2/3; denRes echoes the typed 3.
        type("3312");
        assertEquals("3", text(R.id.denRes));
        submitRight(R.id.btOK, R.id.answer_addsub_fr);
        assertEquals("3-1=2/3", text(R.id.asfr_ans_num1s) + text(R.id.asfr_ans_sign2) + text(R.id.asfr_ans_num2s) + "=" + text(R.id.asfr_ans_numRes) + "/" + text(R.id.asfr_ans_denRes));
        pass(2);
        assertEquals("1/2-1/6", text(R.id.num1) + "/" + text(R.id.den1) + text(R.id.sign1) + text(R.id.num2) + "/" + text(R.id.den2));
        // 6311 turns 1/2 − 1/6 into 3/6 − 1/6 but gives 1 as the result instead of 2, so num1s
        // keeps its normal colour and only numRes turns red.
        type("6311");
        assertEquals(Utils.ACTIVITY_NORMAL_TEXT_COLOR, ((TextView) act.findViewById(R.id.num1s)).getCurrentTextColor());
        submitWrong(R.id.btOK, R.id.numRes, "1/2 to 3/6");
        assertEquals("1/2-1/4", text(R.id.num1) + "/" + text(R.id.den1) + text(R.id.sign1) + text(R.id.num2) + "/" + text(R.id.den2));
    }

    @Test
    public void simplifyFractions() {
        open("i");
        assertEquals("3/9", text(R.id.num1) + "/" + text(R.id.den1));
        // 13 is 1/3, the simplest form of 3/9.
        type("13");
        submitRight(R.id.btOK, R.id.answer_comp_simp_fr);
        assertEquals("3/9=1/3", text(R.id.csfr_ans_num1) + "/" + text(R.id.csfr_ans_den1) + text(R.id.csfr_ans_sign) + text(R.id.csfr_ans_num2) + "/" + text(R.id.csfr_ans_den2));
        pass(2);
        assertEquals("7/35", text(R.id.num1) + "/" + text(R.id.den1));
        // 17 is 1/7 for 7/35. The numerator 1 is right but the denominator should be 5, so only
        // den2 turns red. The sequence then wraps back to 3/9.
        type("17");
        assertEquals(Utils.ACTIVITY_NORMAL_TEXT_COLOR, ((TextView) act.findViewById(R.id.num2)).getCurrentTextColor());
        submitWrong(R.id.btOK, R.id.den2, "The greatest common factor of 7 and 35 is 7");
        assertEquals("3/9", text(R.id.num1) + "/" + text(R.id.den1));
    }

    @Test
    public void compareFractions() {
        open("C");
        assertEquals("5/7?5/6", text(R.id.num1) + "/" + text(R.id.den1) + text(R.id.fr_sign) + text(R.id.num2) + "/" + text(R.id.den2));
        // With equal numerators the larger denominator is the smaller fraction, 7 > 6, so
        // "greater" is wrong for 5/7 and 5/6.
        submitWrong(R.id.greater_btn, R.id.fr_sign, "If the numerators are the same", "7>6");
        assertEquals("4/6?3/6", text(R.id.num1) + "/" + text(R.id.den1) + text(R.id.fr_sign) + text(R.id.num2) + "/" + text(R.id.den2));
        // With equal denominators, 4 > 3 makes 4/6 the greater.
        submitRight(R.id.greater_btn, R.id.answer_comp_simp_fr);
        assertEquals("4/6>3/6", text(R.id.csfr_ans_num1) + "/" + text(R.id.csfr_ans_den1) + text(R.id.csfr_ans_sign) + text(R.id.csfr_ans_num2) + "/" + text(R.id.csfr_ans_den2));
    }

    @Test
    public void lcmGcf() {
        open("GN3");
        assertEquals("LCM(6, 4) =", text(R.id.twownd_task));
        type("12");
        submitRight(R.id.btOK, R.id.answer_simple);
        assertEquals("LCM(6, 4) = 12", text(R.id.answer_simple));
        pass(2);
        assertEquals("GCF(12, 15) =", text(R.id.twownd_task));
        // GCF(12, 15) is 3, so 5 is wrong; the next fact has three numbers.
        type("5");
        submitWrong(R.id.btOK, R.id.twownd_answer, "GCF(12, 15) is 3");
        assertEquals("LCM(4, 8, 6) =", text(R.id.twownd_task));
    }

    @Test
    public void decimalsAndFractions() {
        open("d");
        assertEquals("1/4", text(R.id.fract2dec_num) + "/" + text(R.id.fract2dec_den));
        assertTrue(visible(R.id.btPoint));
        type("0.25");
        submitRight(R.id.btOK, R.id.answer_comp_simp_fr);
        assertEquals("0.25", text(R.id.ans_one2));
        pass(2);
        assertEquals("0.25", text(R.id.dec2fract_dec));
        // The point key is shown for fraction to decimal and hidden for decimal to fraction, where
        // only whole numbers are typed.
        assertFalse(visible(R.id.btPoint));
        // 18 reads as 1/8 for 0.25. Numerator 1 is right and the denominator should be 4, so only
        // dec2fract_den turns red.
        type("18");
        assertEquals(Utils.ACTIVITY_NORMAL_TEXT_COLOR, ((TextView) act.findViewById(R.id.dec2fract_num)).getCurrentTextColor());
        submitWrong(R.id.btOK, R.id.dec2fract_den, "0.25", "4");
        assertEquals("2/5", text(R.id.fract2dec_num) + "/" + text(R.id.fract2dec_den));
    }

    @Test
    public void decimalArithmetic() {
        open("at");
        assertEquals("0.01 + 4 =", text(R.id.twownd_task));
        type("4.01");
        submitRight(R.id.btOK, R.id.answer_simple);
        assertEquals("0.01 + 4 = 4.01", text(R.id.answer_simple));
        pass(2);
        assertEquals("20 + 0.01 =", text(R.id.twownd_task));
        // 20.1 instead of 20.01; the explanation lines both numbers up with two decimals.
        type("20.1");
        submitWrong(R.id.btOK, R.id.twownd_answer, "20.00+0.01", "20.01");
        assertEquals("0.013 + 4.2 =", text(R.id.twownd_task));
    }

    @Test
    public void removingParentheses() {
        open("O45");
        assertEquals("(A+B)xC = ", text(R.id.twownd_task));
        // Letters and operators each have a key, and the answer text builds up key by key.
        for (int key : new int[]{R.id.btA, R.id.btMul, R.id.btC, R.id.btPlus, R.id.btB, R.id.btMul, R.id.btC})
            click(key);
        assertEquals("AxC+BxC", text(R.id.twownd_answer));
        submitRight(R.id.btOK, R.id.answer_simple);
        // From 0, one right answer on this screen gives 10 points with no time passed.
        assertEquals(10, msbStatus.mCredits);
        assertEquals("(A+B)xC = AxC+BxC", text(R.id.answer_simple));
        pass(2);
        assertEquals("(A-B)÷C = ", text(R.id.twownd_task));
        // The second B is erased by btDel, leaving A÷C-B, which lacks ÷C after B.
        for (int key : new int[]{R.id.btA, R.id.btDiv, R.id.btC, R.id.btMinus, R.id.btB, R.id.btB, R.id.btDel})
            click(key);
        assertEquals("A÷C-B", text(R.id.twownd_answer));
        submitWrong(R.id.btOK, R.id.twownd_answer, "(A-B)÷C = A÷C-B÷C");
        assertEquals("(A÷B+C)xD = ", text(R.id.twownd_task));
    }

    @Test
    public void closedScreenStopsItsClock() {
        open("p");
        pass(2);
        String time = text(R.id.time_val);
        // time_val is read before the screen is destroyed; three more seconds on the clock must
        // leave it unchanged.
        screen.pause().stop().destroy();
        pass(3);
        assertEquals(time, text(R.id.time_val));
    }

    /** Job 21: points by speed band, slow answers, -1 per error, grade after more than 5 facts, the joke. */
    @Test
    public void pointsAndScore() {
        open("p");
        assertEquals("Welcome Anna!", text(R.id.welcome_name));
        assertTrue(text(R.id.welcome_practice).startsWith("You are practicing"));
        // facts cycle 4+7=?, 1+?=5, ?+5=7; zeroLat 3000 ms: <1.8 s 5, <2.7 s 3, <3.6 s 2, <=6 s 1, slower none
        String[] answers = {"11", "4", "2", "11", "4"};
        // The time passed before each answer lands in these bands: 1 s gives 5, 2.1 s gives 3, 3 s
        // gives 2, 4 s gives 1 and 7 s gives none. Running points are therefore 5, 8, 10, 11 and
        // 11.
        double[] seconds = {1, 2.1, 3, 4, 7};
        int[] points = {5, 8, 10, 11, 11};
        int[] images = {R.id.ImgOk4, R.id.ImgOk3, R.id.ImgOk2, R.id.ImgOk1, R.id.ImgSlow};
        for (int i = 0; i < answers.length; i++) {
            pass(seconds[i]);
            type(answers[i]);
            click(R.id.btOK);
            assertEquals(points[i], msbStatus.mCredits);
            assertTrue(visible(images[i]));
            // With five or fewer facts done, no grade is shown.
            assertEquals("-", text(R.id.score_val));
            pass(2);
        }
        // The sixth fact is ? + 5 = 7, answered 3 with no time passed. The error costs 1 point,
        // taking 11 to 10, and with 6 facts a grade appears.
        type("3");
        click(R.id.btOK);
        assertEquals(10, msbStatus.mCredits);
        assertEquals("Points: 10", text(R.id.credit_txt));
        assertEquals("6", text(R.id.facts_val));
        // 1 error + 1 slow / 3 = 1.33 of 6: over 20 %, so B (without the slow one it would be A)
        assertEquals("B", text(R.id.score_val));
        assertFalse(act.findViewById(R.id.credit_get_a_joke).isEnabled());

        // Got it brings 4+7. Points are set to 24 first, so an instant right answer earns 5: 24 +
        // 5 = 29, enough for the joke.
        click(R.id.gotItBtn);
        msbStatus.mCredits = 24;
        type("11");
        click(R.id.btOK);
        assertEquals("Points: 29", text(R.id.credit_txt));
        assertTrue(act.findViewById(R.id.credit_get_a_joke).isEnabled());
        // The joke costs 25, so 29 − 25 = 4, and the button disables again.
        click(R.id.credit_get_a_joke);
        assertEquals(msbShowJoke.class.getName(), nextIntent(act).getComponent().getClassName());
        assertEquals("Points: 4", text(R.id.credit_txt));
        assertFalse(act.findViewById(R.id.credit_get_a_joke).isEnabled());
    }
}
