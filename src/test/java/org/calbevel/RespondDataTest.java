/*
 * Takes RespondData entries from msbEngineTest's fixture by id bit, runs each kind's calc method
 * on a fresh object, and compares the decoded fields and texts with worked cases. Each test then
 * checks one rule over every fixture entry of that kind. The tests reach the fixture only through
 * facts and fact, so every calc method writes its results onto a new RespondData and never onto a
 * fixture entry. The decimal test also drives msbTrainingActivityAddSubMulDivDecimals under
 * Robolectric. The scopes tests call msbTrainingActivityScopes.NormalizeAnswer on an instance made
 * with new.
 */
package org.calbevel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * RespondData's decoding rules (GAPS §1) against the offline engine's fixture facts, grouped by kind, with the
 * checks the drill screens apply to them: the decimal screen's 4-place answer check and the parentheses normaliser.
 */
public class RespondDataTest extends AppTestBase {

    /** Copies of the fixture entries whose id shares a bit with the mask (the fixture itself stays untouched). */
    private static List<RespondData> facts(int mask) {
        List<RespondData> ret = new ArrayList<>();
        // The test is a bit overlap, not equality: facts(128 | 256) returns every entry whose id
        // has bit 128 or bit 256, so one call can gather several kinds, and an id holding both
        // bits still appears only once.
        for (RespondData f : msbEngineTest.mTestResponds)
            if ((f.id & mask) != 0) {
                // A new object is made for each match and filled by copyDataFrom, so the calc
                // methods the tests call set their results on it and not on the shared fixture
                // entry.
                RespondData rd = new RespondData();
                rd.copyDataFrom(f);
                ret.add(rd);
            }
        return ret;
    }

    /**
     * Hands the id to facts as a mask, so with the single-bit ids used here it searches one kind,
     * and it returns the first entry whose m1 and m2 both match; for example, fact(64, 144, 12)
     * gives the 144 ÷ 12 entry. A missing entry fails at once with an AssertionError that names
     * the three values.
     */
    private static RespondData fact(int id, int m1, int m2) {
        for (RespondData rd : facts(id))
            if (rd.m1 == m1 && rd.m2 == m2)
                return rd;
        throw new AssertionError("no fixture entry " + id + "," + m1 + "," + m2);
    }

    /**
     * Euclid's remainder recursion, for example gcd(12, 15) → gcd(15, 12) → gcd(12, 3) → gcd(3, 0)
     * = 3. Because gcd(0, x) is x, 0 serves as the start value in lcmGcf's loop.
     */
    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    @Test
    public void threeWindows() {
        // id, m1, m2, the whole fact, the asked window's value (window 1 and 2 are the algebra forms)
        Object[][] cases = {
            {1, 12, 12, "12 x 12 = 144", 144}, {2, 1, 4, "1 + 4 = 5", 4}, {8, 14, 54, "14 + 54 = 68", 14},
            {16, 64, 54, "64 - 54 = 10", 64}, {64, 144, 12, "144 ÷ 12 = 12", 12}, {64, 42, 7, "42 ÷ 7 = 6", 7}};
        for (Object[] c : cases) {
            // After calc3WndStrs fills the string fields, the same text is checked twice: once
            // joined by hand from sm1, sop, sm2 and sprod, and once as calc3WndAnswer builds it,
            // so the two cannot drift apart.
            RespondData rd = fact((Integer) c[0], (Integer) c[1], (Integer) c[2]);
            rd.calc3WndStrs();
            assertEquals(c[3], rd.sm1 + " " + rd.sop + " " + rd.sm2 + " = " + rd.sprod);
            assertEquals(c[3], rd.calc3WndAnswer());
            // The last column is what get3WndResult must give; in the 42 ÷ 7 row this is 7, not
            // the quotient 6.
            assertEquals(c[4], rd.get3WndResult());
        }
        // every 3-window fact: m1 is the dividend, results are whole and not negative, a window is asked
        for (RespondData rd : facts(0x1ff)) {
            rd.calc3WndStrs();
            // Integer.parseInt throws on a sprod that is not a whole number, which fails the test
            // before the assertion is reached.
            int r = Integer.parseInt(rd.sprod);
            // The whole fact is the failure message, so a failing entry is named; the product
            // check r * m2 == m1 applies only where op is 4 and fails on any remainder.
            assertTrue(rd.calc3WndAnswer(), r >= 0 && (rd.op != 4 || r * rd.m2 == rd.m1) && (rd.wnd & 3) != 0);
        }
    }

    @Test
    public void strategyMasks() {
        // the strategy buttons' masks (count, double partner, double neighbour, ten's partner, make ten)
        int[] buttons = {1 | 32, 2 | 64, 4 | 128, 8 | 256, 16 | 512};
        // Each button mask joins one of the low five bits with the bit five places higher, 1 | 32
        // through 16 | 512; titles[i] is the heading the explanation must contain when buttons[i]
        // matches.
        String[] titles = {"Count", "Double partner", "Double neighbour", "Ten's partner", "Make ten"};
        // Entries with id 128 and id 256 together; the fixture must hold exactly 14 of them.
        List<RespondData> all = facts(128 | 256);
        assertEquals(14, all.size());
        for (RespondData rd : all) {
            // The strategy bits sit above the two low bits of wnd; for example, wnd 7 gives mask
            // 1, which matches only the Count button.
            int mask = rd.wnd >> 2, hits = 0;
            String html = ExplanationBuilder.BuildExplanation(rd, true);
            for (int i = 0; i < buttons.length; i++)
                if ((buttons[i] & mask) != 0) {
                    hits++;
                    assertTrue(html.contains(titles[i]));
                }
            // A non-zero mask must match exactly one button and a zero mask none, so a mask
            // carrying bits of two strategies fails here, with wnd in the message.
            assertEquals("wnd " + rd.wnd, mask == 0 ? 0 : 1, hits);
            assertTrue(mask != 0 || html.contains("no simple strategy"));
            // Every such entry also has both low bits of wnd set and zeroLat 7000, and
            // isPlusOperation is true exactly when id is 128.
            assertEquals(3, rd.wnd & 3);
            assertEquals(7000, rd.zeroLat);
            assertEquals(rd.id == 128, rd.isPlusOperation());
        }
        // counting up or down 3 names every number up to the answer
        assertTrue(ExplanationBuilder.BuildExplanation(new RespondData(7000, 128, 0, 5, 3, 1, 3 | 1 << 2), true).contains("5, 6, 7, 8."));
        assertTrue(ExplanationBuilder.BuildExplanation(new RespondData(7000, 256, 0, 9, 3, 2, 3 | 32 << 2), true).contains("9, 8, 7, 6."));
    }

    @Test
    public void simplifyAndCompareFractions() {
        // m = den * 100 + num; simplify: k = wnd >> 2 is the common factor
        int[][] simplify = {{903, 301, 3, 9, 1, 3, 3}, {3507, 501, 7, 35, 1, 5, 7}};
        for (int[] c : simplify) {
            RespondData rd = fact(262144, c[0], c[1]);
            rd.calcSimplifyFraction();
            // All seven values are compared as one string, so a failure shows every field at once.
            assertEquals(c[2] + "/" + c[3] + "=" + c[4] + "/" + c[5] + " k" + c[6], rd.num1 + "/" + rd.den1 + "=" + rd.num2 + "/" + rd.den2 + " k" + rd.k);
            // The simplified fraction must be in lowest terms, for example gcd(1, 3) = 1 for 1/3.
            assertEquals(1, gcd(rd.num2, rd.den2));
        }
        // Each row holds id, m1, m2, then num1, den1, num2 and den2; for example, 504 and 101
        // decode to 4/5 and 1/1.
        int[][] compare = {{8192, 504, 101, 4, 5, 1, 1}, {32768, 702, 1504, 2, 7, 4, 15}, {16384, 908, 706, 8, 9, 6, 7}};
        for (int[] c : compare) {
            RespondData rd = fact(c[0], c[1], c[2]);
            // The compare kinds are decoded by calcSimplifyFraction as well, and only the four
            // parts are checked.
            rd.calcSimplifyFraction();
            assertEquals(c[3] + "/" + c[4] + " " + c[5] + "/" + c[6], rd.num1 + "/" + rd.den1 + " " + rd.num2 + "/" + rd.den2);
        }
        for (RespondData rd : facts(8192 | 16384 | 32768)) {
            rd.calcSimplifyFraction();
            // Every compare entry must decode to positive parts, so none has a zero numerator or
            // denominator.
            assertTrue(rd.num1 > 0 && rd.den1 > 0 && rd.num2 > 0 && rd.den2 > 0);
        }
    }

    @Test
    public void addSubFractions() {
        // id, m1, m2, then den12s, num1s, num2s, numRes
        int[][] cases = {{65536, 101, 301, 3, 3, 1, 2}, {65536, 201, 601, 6, 3, 1, 2}, {131072, 1007, 1502, 30, 21, 4, 25}};
        for (int[] c : cases) {
            RespondData rd = fact(c[0], c[1], c[2]);
            rd.calcAddSubFraction();
            assertEquals(c[3] + " " + c[4] + " " + c[5] + " " + c[6], rd.den12s + " " + rd.num1s + " " + rd.num2s + " " + rd.numRes);
        }
        // every fact: den12s is the LCM, numRes/den12s the true sum or difference, never negative
        for (RespondData rd : facts(65536 | 131072)) {
            rd.calcAddSubFraction();
            // The sign follows isPlusOperation, and sop must agree with it.
            int sign = rd.isPlusOperation() ? 1 : -1;
            // The LCM is worked out as den1 * den2 / gcd, for example 10 * 15 / 5 = 30.
            assertEquals(rd.den1 * rd.den2 / gcd(rd.den1, rd.den2), rd.den12s);
            // Cross-multiplying avoids any division: numRes / den12s equals num1/den1 ± num2/den2
            // exactly when (num1 * den2 ± num2 * den1) * den12s equals numRes * den1 * den2. For
            // 7/10 + 2/15, both sides come to 3750.
            assertEquals((rd.num1 * rd.den2 + sign * rd.num2 * rd.den1) * rd.den12s, rd.numRes * rd.den1 * rd.den2);
            // numRes may not be negative, so every minus entry must put the larger fraction first.
            assertTrue(rd.numRes >= 0 && rd.sop.equals(sign > 0 ? "+" : "-"));
        }
    }

    @Test
    public void lcmGcf() {
        // Each row holds id, m1, m2 and the full answer text. The replaceAll cut turns "LCM(6, 4)
        // = 12" into "LCM(6, 4) =", which is the task text expected when calcLCMGCF_task's first
        // argument is true.
        Object[][] cases = {{512, 2, 302, "LCM(6, 4) = 12"}, {1024, 3, 405, "GCF(12, 15) = 3"}, {2048, 202, 20403, "LCM(4, 8, 6) = 24"}};
        for (Object[] c : cases) {
            RespondData rd = fact((Integer) c[0], (Integer) c[1], (Integer) c[2]);
            rd.calcLcmGcf();
            assertEquals(c[3], rd.calcLCMGCF_answer(false));
            assertEquals(((String) c[3]).replaceAll(" =.*", " ="), rd.calcLCMGCF_task(true, false));
        }
        // With true, calcLCMGCF_answer writes the name as НОК; with false as calcLCMGCF_task's
        // first argument, the trailing " =" is left off.
        RespondData rd = fact(512, 2, 302);
        rd.calcLcmGcf();
        assertEquals("НОК(6, 4) = 12", rd.calcLCMGCF_answer(true));
        assertEquals("LCM(6, 4)", rd.calcLCMGCF_task(false, false));
        // the stored answer is the true LCM / GCF of the decoded numbers (the GCD3 entry, 4096, fits no reading)
        for (RespondData f : facts(512 | 1024 | 2048)) {
            f.calcLcmGcf();
            // There are two numbers when c is 0 and three otherwise, each being sn times a, b or
            // c.
            int[] n = f.c == 0 ? new int[]{f.sn * f.a, f.sn * f.b} : new int[]{f.sn * f.a, f.sn * f.b, f.sn * f.c};
            // g starts at 0 and l at 1, and the gcd and LCM steps leave these start values
            // unchanged; for 6 and 4, g goes 6 then 2, and l goes 6 then 6 / 2 * 4 = 12.
            int g = 0, l = 1;
            for (int x : n) {
                g = gcd(g, x);
                // Dividing before multiplying keeps l from ever exceeding the final LCM.
                l = l / gcd(l, x) * x;
            }
            // Bit 0x100 of op selects the LCM as the expected answer, otherwise the GCF; the task
            // text is the failure message.
            assertEquals(f.calcLCMGCF_task(false, false), (f.op & 0x100) != 0 ? l : g, f.answer);
        }
    }

    @Test
    public void decimals() {
        // m = value * 10000
        Object[][] cases = {{8388608, 100, 40000, "0.01 + 4 = 4.01", 40100L}, {67108864, 20000, 130, "2 - 0.013 = 1.987", 19870L},
            {536870912, 3000000, 200, "300 x 0.02 = 6", 60000L}, {268435456, 10000, 100, "1 ÷ 0.01 = 100", 1000000L}};
        // Each row holds id, m1, m2, the answer text and the expected ldblAnswer. In these rows,
        // ldblAnswer is the answer times 10000: 4.01 is 40100 and 100 is 1000000.
        for (Object[] c : cases) {
            RespondData rd = fact((Integer) c[0], (Integer) c[1], (Integer) c[2]);
            rd.calcDecimals();
            assertEquals(c[3], rd.calcDecimals_answer());
            assertEquals(c[4], rd.ldblAnswer);
        }
        // a dividend whose digits are fewer than the divisor's: 3 ÷ 0.5 is worked as 3 ÷ 5 = 0.6, then one zero
        RespondData div = new RespondData(3000, 268435456, 0, 30000, 5000, 4, 0);
        div.calcDecimals();
        assertEquals("3 ÷ 0.5 = 6", div.calcDecimals_answer());
        assertTrue(ExplanationBuilder.BuildExplanation(div, true).contains("3 ÷ 5 = 0.6"));
        // the decimal screen's check: typed value rounded to 4 places against ldblAnswer
        msbEngineTest engine = new msbEngineTest();
        msbStatus.mEngine = engine;
        engine.initForActivity("a");
        msbStatus.layoutId = engine.getActivityInfo().layoutV;
        msbTrainingActivityAddSubMulDivDecimals act = Robolectric.buildActivity(msbTrainingActivityAddSubMulDivDecimals.class).setup().get();
        // Each row holds id, m1, m2, the space-separated texts checkAnswer must accept, then the
        // ones it must reject. For example, 4.01004 rounds to 4.0100 and is accepted, while 4.0101
        // differs in the fourth place; 6.00004 is accepted but 6.0001 is not.
        Object[][] typed = {{8388608, 100, 40000, "4.01 4.0100 4.01004", "4.0101 4.1 401"}, {67108864, 20000, 130, "1.987", "1.98"},
            {67108864, 230000, 1500, "22.85", "22.8"}, {536870912, 3000000, 200, "6 6.00004", "6.0001"}, {1073741824, 1000, 100, "10", "1"}};
        for (Object[] c : typed) {
            // mCurData is swapped in and recomputed on the live screen, so one activity checks
            // every row.
            act.mCurData = fact((Integer) c[0], (Integer) c[1], (Integer) c[2]);
            act.mCurData.calcDecimals();
            // ok is both the column index and the expected result: column 3 must give 1 and column
            // 4 must give 0, with the typed text as the failure message.
            for (int ok = 3; ok <= 4; ok++)
                for (String s : ((String) c[ok]).split(" ")) {
                    act.focusedEdit.setText(s);
                    assertEquals(s, ok == 3 ? 1 : 0, act.checkAnswer());
                }
        }
        // An empty field must count as a wrong answer, giving 0 rather than throwing.
        act.focusedEdit.setText("");
        assertEquals(0, act.checkAnswer());
    }

    @Test
    public void fractionsAndDecimals() {
        // m1 numerator, m2 denominator; op 8 shows the fraction, op 9 the decimal
        List<RespondData> all = facts(4194304);
        assertEquals(4, all.size());
        for (RespondData rd : all) {
            // m1 is cast before the division, so the quotient keeps its fraction; for example, 1 /
            // 4 gives 0.25, not 0.
            String dec = Utils.double2Str((double) rd.m1 / rd.m2);
            // With delta 0, double2Str must produce a string that parses back to the exact double,
            // so it may not round these values.
            assertEquals((double) rd.m1 / rd.m2, Double.parseDouble(dec), 0);
            assertTrue(rd.op == 8 || rd.op == 9);
            // Entries with op 8 and op 9 alike must show the decimal string somewhere in their
            // explanation.
            assertTrue(ExplanationBuilder.BuildExplanation(rd, true).contains(dec));
        }
    }

    @Test
    public void scopes() {
        List<RespondData> all = facts(524288 | 1048576 | 2097152);
        assertEquals(4, all.size());
        // The screen is made with new and never created through Robolectric; only NormalizeAnswer
        // is called on it.
        msbTrainingActivityScopes screen = new msbTrainingActivityScopes();
        for (RespondData rd : all) {
            rd.calcScopes();
            // No fixture entry of these kinds carries a substitution after calcScopes: substrFrom
            // stays '\0' and subIdTo stays 0.
            assertEquals('\0', rd.substrFrom);
            assertEquals(0, rd.subIdTo);
            // the task itself, parentheses kept, is no answer
            assertNotEquals(screen.NormalizeAnswer(rd.str_m2), screen.NormalizeAnswer(rd.str_m1));
        }
        // With "A" and "2" among the constructor strings, calcScopes must set substrFrom to the
        // character 'A', copy "2" into substrTo and choose R.drawable.btna.
        RespondData rd = new RespondData(3000, 524288, 0, "(A+B)xC", "AxC+BxC", "A", "2", "test");
        rd.calcScopes();
        assertEquals('A', rd.substrFrom);
        assertEquals("2", rd.substrTo);
        assertEquals(R.drawable.btna, rd.subIdTo);
    }

    @Test
    public void normaliserKeepsUnequalApart() {
        msbTrainingActivityScopes s = new msbTrainingActivityScopes();
        // These pairs must normalise alike: differences of case, x against X or *, ÷ against /,
        // and reordered factors or terms, such as CxA+CxB against AxC+BxC and B-C+A against A+B-C.
        String[][] same = {{"AxC+BxC", "a x c + b x c"}, {"AxC+BxC", "A*C+B*C"}, {"A÷C-B÷C", "A/C-B/C"}, {"(A+B)xC", "(A+B)XC"},
            {"AxC+BxC", "CxA+CxB"}, {"A+B-C", "B-C+A"}, {"A÷CxB", "BxA÷C"}};
        for (String[] p : same)
            assertEquals(p[1], s.NormalizeAnswer(p[0]), s.NormalizeAnswer(p[1]));
        // These pairs must stay apart although they use the same letters: a changed sign, swapped
        // operands of ÷ or -, or a product moved onto another letter.
        String[][] unequal = {{"AxC+BxC", "AxC+B"}, {"AxC+BxC", "AxB+CxC"}, {"A÷C-B÷C", "A÷C+B÷C"}, {"A÷B", "B÷A"}, {"A-B", "B-A"},
            {"AxC+B", "AxB+C"}, {"B+AxC", "A+BxC"}};
        for (String[] p : unequal)
            assertNotEquals(p[1], s.NormalizeAnswer(p[0]), s.NormalizeAnswer(p[1]));
        // An unbalanced parenthesis gives the fixed text WRONG_DATA instead of a normal form.
        assertEquals("WRONG_DATA", s.NormalizeAnswer("(A+B"));
    }
}
