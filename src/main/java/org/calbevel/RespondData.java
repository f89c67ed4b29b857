/*
 * Built from one server record through one of the two constructors. The screen code then calls the
 * calc* method for its kind of task, which fills the derived fields that the text getters read.
 * The reply is stored with setRespondData before the record is sent back. copyDataFrom copies
 * every field so that one instance can take over another's whole state.
 */
package org.calbevel;

/************************************************************************************
 *	One fact: the task as it comes from the engine, the values derived from it for
 *	the training screens and explanations, and the user's reply
 ***********************************************************************************/
class RespondData {

    // Task as given. zeroLat is the expected answer time in ms, id one DATA_TYPE_* bit, idx the
    // explanation case, op the operation (low byte; LCM/GCF add 0x100/0x200), wnd the asked
    // window in its low two bits and a server value above them.
    int zeroLat;
    /**
     * These fields are sent back unchanged in the reply line, so the server gets its own values
     * back.
     */
    int id;
    int idx;
    int m1;
    int m2;
    int op;
    int wnd;

    // Removing parentheses: str_m1 is the task, str_m2 the expected answer. str_subFrom names a
    // key whose text is replaced by str_subTo; str_tag is a free tag.
    String str_m1;
    String str_m2;
    String str_subFrom;
    String str_subTo;
    String str_tag;

    // "+", "-", "x" or "÷" for op 1 to 4, otherwise empty
    String sop;

    // Three windows: m1 sop m2 = result, as text
    String sm1;
    String sm2;
    String sprod;

    // Fractions (m = den*100 + num), k the server's greatest common factor
    int num1;
    int den1;
    int num2;
    int den2;
    int k;

    // Adding and subtracting fractions over the common denominator den12s
    int den12s;
    int num1s;
    int num2s;
    int numRes;

    // LCM/GCF: numbers sn*a, sn*b, sn*c; ab is shared only by a and b, bc only by b and c
    int a;
    int b;
    int c;
    int sn;
    int ab;
    int bc;
    int answer;

    // Decimals: the answer times 10000
    long ldblAnswer;

    // Removing parentheses: key substitution
    char substrFrom;
    String substrTo;
    int subIdTo;

    // Reply: bit 0 set when correct, and the time taken
    int resp;
    int respTimeMs;

    RespondData() {
    }

    /**
     * Numeric task. sop is derived at once, while the other derived fields wait for a calc* call.
     */
    RespondData(int zeroLat, int id, int idx, int m1, int m2, int op, int wnd) {
        this.zeroLat = zeroLat;
        this.id = id;
        this.idx = idx;
        this.m1 = m1;
        this.m2 = m2;
        this.op = op;
        this.wnd = wnd;
        sop = opString(op);
    }

    /**
     * Text task. op is still 0 here, so sop is always the empty string.
     */
    RespondData(int zeroLat, int id, int idx, String str_m1, String str_m2, String str_subFrom, String str_subTo, String str_tag) {
        this.zeroLat = zeroLat;
        this.id = id;
        this.idx = idx;
        this.str_m1 = str_m1;
        this.str_m2 = str_m2;
        this.str_subFrom = str_subFrom;
        this.str_subTo = str_subTo;
        this.str_tag = str_tag;
        sop = opString(op);
    }

    /**
     * Copies every field, given and derived.
     */
    void copyDataFrom(RespondData src) {
        // Field by field, with no shared references except the immutable Strings. A new field has
        // to be added here as well, or copies will lose it.
        zeroLat = src.zeroLat;
        id = src.id;
        idx = src.idx;
        m1 = src.m1;
        m2 = src.m2;
        op = src.op;
        wnd = src.wnd;
        str_m1 = src.str_m1;
        str_m2 = src.str_m2;
        str_subFrom = src.str_subFrom;
        str_subTo = src.str_subTo;
        str_tag = src.str_tag;
        sop = src.sop;
        sm1 = src.sm1;
        sm2 = src.sm2;
        sprod = src.sprod;
        num1 = src.num1;
        den1 = src.den1;
        num2 = src.num2;
        den2 = src.den2;
        k = src.k;
        den12s = src.den12s;
        num1s = src.num1s;
        num2s = src.num2s;
        numRes = src.numRes;
        a = src.a;
        b = src.b;
        c = src.c;
        sn = src.sn;
        ab = src.ab;
        bc = src.bc;
        answer = src.answer;
        ldblAnswer = src.ldblAnswer;
        substrFrom = src.substrFrom;
        substrTo = src.substrTo;
        subIdTo = src.subIdTo;
        resp = src.resp;
        respTimeMs = src.respTimeMs;
    }

    /**
     * resp bit 0 marks a correct answer, and timeMs is the time the user took; both go back in the
     * reply line.
     */
    void setRespondData(int resp, int timeMs) {
        this.resp = resp;
        respTimeMs = timeMs;
    }

    /**
     * Compares the whole op, so op values with high flag bits set are never treated as plus.
     */
    boolean isPlusOperation() {
        return op == 1;
    }

    /**
     * Only the low byte is used, so flag bits such as 0x100 do not change the sign: 0x101 still
     * gives "+".
     */
    private static String opString(int op) {
        switch (op & 0xff) {
            case 1: return "+";
            case 2: return "-";
            case 3: return "x";
            case 4: return "\u00f7";
        }
        return "";
    }

    /**
     * Euclid's algorithm. gcd(6, 4): 6 % 4 = 2, then 4 % 2 = 0, giving 2. gcd(x, 0) is x.
     */
    private static int gcd(int x, int y) {
        while (y != 0) {
            int t = x % y;
            x = y;
            y = t;
        }
        return x;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // Three windows: m1 sop m2 = result; m1 is the dividend for division

    private int calc3WndRes() {
        // Integer arithmetic: 7 ÷ 2 gives 3, and m2 = 0 with division throws ArithmeticException.
        // Any other op gives 0.
        switch (op & 0xff) {
            case 1: return m1 + m2;
            case 2: return m1 - m2;
            case 3: return m1 * m2;
            case 4: return m1 / m2;
        }
        return 0;
    }

    /**
     * Fills the texts of the three windows; for example m1 = 12, m2 = 3 and op 4 give "12", "3"
     * and "4".
     */
    void calc3WndStrs() {
        sop = opString(op);
        sm1 = Integer.toString(m1);
        sm2 = Integer.toString(m2);
        sprod = Integer.toString(calc3WndRes());
    }

    /**
     * The value of the asked window: 1 m1, 2 m2, otherwise the result.
     */
    int get3WndResult() {
        // Only the low two bits are used: wnd = 6 gives 2 and so m2, and both 0 and 3 give the
        // result.
        switch (wnd & 3) {
            case 1: return m1;
            case 2: return m2;
        }
        return calc3WndRes();
    }

    String calc3WndAnswer() {
        // For example "12 ÷ 3 = 4". This uses sop, so it needs calc3WndStrs or a constructor to
        // have set sop first.
        return m1 + " " + sop + " " + m2 + " = " + calc3WndRes();
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // Fractions: m = den*100 + num

    void calcSimplifyFraction() {
        // m1 = 304 gives num1 4 and den1 3, that is 4/3; wnd = 9 gives k = 2.
        num1 = m1 % 100;
        den1 = m1 / 100;
        num2 = m2 % 100;
        den2 = m2 / 100;
        k = wnd >> 2;
    }

    /**
     * Example: 1/4 + 1/6. gcd(4, 6) = 2, so den12s = 4 / 2 * 6 = 12, num1s = 1 * 3 = 3, num2s = 1
     * * 2 = 2, and numRes = 5, giving 5/12. Dividing by the gcd before multiplying keeps the
     * product small. A zero denominator throws.
     */
    void calcAddSubFraction() {
        calcSimplifyFraction();
        sop = opString(op);
        den12s = den1 / gcd(den1, den2) * den2;
        num1s = num1 * (den12s / den1);
        num2s = num2 * (den12s / den2);
        numRes = isPlusOperation() ? num1s + num2s : num1s - num2s;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // LCM/GCF: base-100 digits, most significant first; m1 gives sn, ab, bc and m2 gives a, b, c

    private static int[] digits100(int m) {
        // Split m into base-100 digits with the most significant first. 120304 gives [12, 3, 4]. A
        // shorter number fills from the front, so 304 gives [3, 4, 0] and 0 gives [0, 0, 0]. m
        // needs at most three digits, below 1000000, or the array index overflows.
        int[] d = new int[3];
        int n = 0;
        for (int t = m; t > 0; t /= 100)
            ++n;
        for (int i = n - 1; i >= 0; --i, m /= 100)
            d[i] = m % 100;
        return d;
    }

    /**
     * m1 = 2 gives sn = 2 with ab = bc = 0, and m2 = 302 gives a = 3, b = 2, c = 0. This describes
     * LCM(6, 4), and wnd = 48 stores 12 as the answer.
     */
    void calcLcmGcf() {
        int[] d = digits100(m1);
        sn = d[0];
        ab = d[1];
        bc = d[2];
        d = digits100(m2);
        a = d[0];
        b = d[1];
        c = d[2];
        answer = wnd >> 2;
    }

    /**
     * "LCM(6, 4)" or "GCF(12, 15)", with " =" appended when withEq is set.
     */
    String calcLCMGCF_task(boolean withEq, boolean rus) {
        // Flag 0x100 of op selects LCM and anything else selects GCF. The third number appears
        // only when c is above 0.
        String s = (op & 0x100) != 0 ? (rus ? "НОК(" : "LCM(") : (rus ? "НОД(" : "GCF(");
        s += (sn * a) + ", " + (sn * b);
        if (c > 0)
            s += ", " + (sn * c);
        s += ")";
        if (withEq)
            s += " =";
        return s;
    }

    String calcLCMGCF_answer(boolean rus) {
        return calcLCMGCF_task(true, rus) + " " + answer;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // Decimals: m = value*10000

    void calcDecimals() {
        // Values are fixed point, times 10000. Sums need no scaling. A product divides by 10000
        // once: 15000 * 25000 / 10000 = 37500, so 1.5 * 2.5 = 3.75. A quotient multiplies by 10000
        // once: 30000 * 10000 / 40000 = 7500, so 3 ÷ 4 = 0.75. The long and double casts keep int
        // overflow out of the arithmetic. Any other op leaves ldblAnswer unchanged.
        sop = opString(op);
        switch (op & 0xff) {
            case 1: ldblAnswer = (long)m1 + m2; break;
            case 2: ldblAnswer = (long)m1 - m2; break;
            case 3: ldblAnswer = Math.round((double)m1 * m2 / 10000); break;
            case 4: ldblAnswer = Math.round((double)m1 * 10000 / m2); break;
        }
    }

    String calcDecimals_TaskNum1() {
        // Divides by 10000.0 so the fixed-point value turns back into a decimal before formatting.
        return Utils.double2Str(m1 / 10000.0);
    }

    String calcDecimals_TaskNum2() {
        return Utils.double2Str(m2 / 10000.0);
    }

    String calcDecimals_answerOnly() {
        return Utils.double2Str(ldblAnswer / 10000.0);
    }

    String calcDecimals_task() {
        // For example "1.5 x 2.5 =". Needs calcDecimals, or a constructor, to have set sop.
        return calcDecimals_TaskNum1() + " " + sop + " " + calcDecimals_TaskNum2() + " =";
    }

    String calcDecimals_answer() {
        return calcDecimals_task() + " " + calcDecimals_answerOnly();
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // Removing parentheses: the key named by str_subFrom types str_subTo and keeps its own image

    void calcScopes() {
        // Only the first character of str_subFrom is used. An empty string gives '\0', which
        // matches no case, so subIdTo becomes 0.
        substrFrom = str_subFrom.length() > 0 ? str_subFrom.charAt(0) : '\0';
        substrTo = str_subTo;
        // Only keys 'A' to 'D' get a button image; any other character leaves subIdTo at 0.
        switch (substrFrom) {
            case 'A': subIdTo = R.drawable.btna; break;
            case 'B': subIdTo = R.drawable.btnb; break;
            case 'C': subIdTo = R.drawable.btnc; break;
            case 'D': subIdTo = R.drawable.btnd; break;
            default: subIdTo = 0;
        }
    }
}
