/*
 * Builds one HTML page that explains, step by step, how to solve a practice task described by a
 * RespondData. BuildExplanation joins three parts: a stylesheet header built once and cached, a
 * body picked by testing bits of rd.id, and closing tags. Each body builder reads its own
 * RespondData fields and appends marked-up text, in Russian when the device language is Russian
 * and in English otherwise. Shared helpers lay out stacked fractions as nested tables, draw
 * fractions as bars of colored cells, and wrap values in the color classes s1 to s6 that the
 * header defines. The cached header is the only mutable state.
 */
package org.calbevel;

import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Every member is static, so callers use BuildExplanation and print_fractions directly without
 * creating an instance.
 */
class ExplanationBuilder {

    /**
     * Null until the first BuildHeader call, which stores the finished header; later calls return
     * it unchanged. Because the field is volatile, other threads see the stored reference once it
     * is written. Two threads that both find it null build identical text, so whichever write
     * lands last leaves the same content.
     */
    private static volatile String mHeaderStr = null;

    /**
     * Divisor in calc_font_sz_pt that turns a font height into the assumed width of one character:
     * a height of 24 gives 24 / 1.2 = 20.
     */
    private static final double fontX2Y = 1.2;
    /**
     * Read once when the class loads, so a locale change while the process runs does not switch
     * the language of later explanations. Every builder branches on it, and printLangStr uses it
     * to pick between paired strings.
     */
    private static final boolean mRusLanguage = Locale.getDefault().getLanguage().equals("ru"); // For Russian
    /**
     * Pixel unit for print_fraction_img. The label column gets this many pixels per character, the
     * outer table has a right margin of 20 px, and the 0 and 1 scale labels are shifted by half of
     * it, 10 px.
     */
    private static final int mExplFontW = 20;

    /**
     * Both arguments are built before the call, so the text for the unused language is still
     * evaluated; only the choice between them depends on mRusLanguage.
     */
    private static String printLangStr(String str, String strRus) {
        if (mRusLanguage) {
            return strRus;
        }
        return str;
    }



    /**
     * floatLeft only reaches the builders that lay out tables, the times table and the fraction
     * pictures; the others ignore it. Even the unknown-test message is wrapped in the full header
     * and tail, so the caller always gets a complete page.
     */
    static String BuildExplanation(RespondData rd, boolean floatLeft) {

        // Evaluated left to right: the header comes first, and on the first call it is built and
        // cached here.
        return BuildHeader() + BuildBody(rd, floatLeft) + BuildTail();
    }

    private static String BuildHeader() {

        // Fast path after the first call. The header text is the same every time, so nothing ever
        // needs to invalidate the cache.
        if (mHeaderStr != null) return mHeaderStr;

        // Only spreads the generated markup across lines; the page renders the same with any
        // separator.
        String cr_lf = System.getProperty("line.separator");
        // The whole string is assembled before the single assignment, so no caller can read a
        // half-built header. Class names defined here are used across the file: s1 to s6 color
        // text (psp builds them from a digit); fr_tb, num_dt and den_dt form a stacked fraction
        // whose bar is den_dt's top border; frdt_* style the bar cells; hi highlights; black draws
        // the rule under the addends. The body is opened here, so BuildTail must close body and
        // html.
        mHeaderStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> " + cr_lf +
                "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" " + cr_lf +
                "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> " + cr_lf +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> " + cr_lf +
                "<head>" + cr_lf +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" + cr_lf +
                "<meta name=\"viewport\" content=\"width=device-width,height=device-height,user-scalable=no\"/>" + cr_lf +

                "<style type=\"text/css\">" + cr_lf +

                        "body {" + cr_lf +
                        "background-color: #ffe9fA;" + cr_lf +
                        "   font-family:      Verdana, Geneva, Arial, sans-serif;" + cr_lf +
                        "   font-size:        100%;" + cr_lf +
                        "}" + cr_lf +

                        ".center {" + cr_lf +
                        "text-align: center;" + cr_lf +
                        "}" + cr_lf +

                        ".no_mp {" + cr_lf +
                        "margin: 0;" + cr_lf +
                        "padding: 0;" + cr_lf +
                        "}" + cr_lf +

                        ".abs_pos {" + cr_lf +
                        "position: absolute;" + cr_lf +
                        "}" + cr_lf +

                        ".s1 {" + cr_lf +
                        "color:#FF0000;" + cr_lf +
                        "}" + cr_lf +
                        ".s2 {" + cr_lf +
                        "color:#008000;" + cr_lf +
                        "}" + cr_lf +
                        ".s3 {" + cr_lf +
                        "color:#0000FF;" + cr_lf +
                        "}" + cr_lf +
                        ".s4 {" + cr_lf +
                        "color:#C71585;" + cr_lf +
                        "}" + cr_lf +
                        ".s5 {" + cr_lf +
                        "color:#FF8000;" + cr_lf +
                        "}" + cr_lf +
                        ".s6 {" + cr_lf +
                        "color:#800000;" + cr_lf +
                        "}" + cr_lf +
                        ".sf{" + cr_lf +
                        "font-size:        50%;" + cr_lf +
                        "}" + cr_lf +

                        ".lt {" + cr_lf +
                        "text-align: left;" + cr_lf +
                        "}" + cr_lf +

                        ".rt {" + cr_lf +cr_lf +
                        "text-align: right;" + cr_lf +
                        "}" + cr_lf +

                        ".colltbl" + cr_lf +
                        "{" + cr_lf +
                        "    border-collapse: collapse;" + cr_lf +
                        "}" + cr_lf +

                        ".fl_left{}" + cr_lf +
                        ".fr_tb{    line-height: 1em;    text-align: center;}" + cr_lf +

                        ".num_dt{" + "white-space: nowrap;padding: 1px;}" + cr_lf +
                        ".den_dt{" + "white-space: nowrap;border-top: 2px solid black;}" +cr_lf+

                        ".frdt_1{margin: 0;padding: 0;background-color: rgb(255, 0, 0);}" +cr_lf+
                        ".frdt_0{margin: 0;padding: 0;background-color: rgb(0, 255, 0);}" +cr_lf+
                        ".frdt_e{margin: 0;padding: 0;background-color: rgb(155, 0, 0);}" +cr_lf+

                        ".frdt_a{border: 2px solid black;}" +cr_lf +
                        ".frdt_f{border-left: 2px solid black; border-right: 1px dashed black; border-top: 2px solid black; border-bottom: 2px solid black; }" +cr_lf +
                        ".frdt_l{border-right: 2px solid black; border-left: 1px dashed black; border-top: 2px solid black; border-bottom: 2px solid black; }" +cr_lf +
                        ".frdt_c{ border-right: 1px dashed black; border-left: 1px dashed black; border-top: 2px solid black; border-bottom: 2px solid black; }" + cr_lf +



                        ".hi { background-color: Yellow; border: 2px solid Yellow; }" + cr_lf +
                        ".black { padding: 0px; height: 1px; background: Black; }" + cr_lf +

                "</style>" + cr_lf + "</head>" + cr_lf + "<body>" + cr_lf;

        // From now on every call returns this cached string.
        return mHeaderStr;
    }

    // The test kind is a bit in rd.id; the first matching bit picks the explanation
    private static String BuildBody(RespondData rd, boolean floatLeft) {
        // Bits are tested from the lowest up, so when several are set the lowest decides. For
        // example, with DATA_TYPE_MUL_TABLE_LEARNING and DATA_TYPE_PR_DIV12 both set, the plain
        // table is shown rather than the division form.
        if ((rd.id & Utils.DATA_TYPE_MUL_TABLE_LEARNING) != 0) {
            // Times-table learning shows the plain table with no division line.
            return print_mul_explanation(rd, false, floatLeft);
        }
        // Addition and subtraction within ten share print_strategy_explanation. Which strategy
        // text appears is decided there by bits of rd.wnd, not by rd.id.
        if ((rd.id & (Utils.DATA_TYPE_PR_PLUS10 | Utils.DATA_TYPE_PR_MINUS10)) != 0) {
            return print_strategy_explanation(rd);
        }
        // Two-digit addition and two-digit subtraction have separate builders, and each chooses
        // its method inside by the size of the second number.
        if ((rd.id & Utils.DATA_TYPE_PR_PLUS100) != 0) {
            return print_plus100_explanation(rd);
        }
        if ((rd.id & Utils.DATA_TYPE_PR_MINUS100) != 0) {
            return print_minus100_explanation(rd);
        }
        // MUL12 and DIV12 reach the same table builder; DIV12 passes bDiv true so the operands are
        // read as dividend and divisor.
        if ((rd.id & Utils.DATA_TYPE_PR_MUL12) != 0) {
            return print_mul_explanation(rd, false, floatLeft);
        }
        if ((rd.id & Utils.DATA_TYPE_PR_DIV12) != 0) {
            return print_mul_explanation(rd, true, floatLeft);
        }
        // These two kinds also use the strategy builder, with the shown sections again chosen by
        // rd.wnd.
        if ((rd.id & Utils.DATA_TYPE_SS_PLUS) != 0) {
            return print_strategy_explanation(rd);
        }
        if ((rd.id & Utils.DATA_TYPE_SS_MINUS) != 0) {
            return print_strategy_explanation(rd);
        }
        // All four least common multiple and greatest common factor kinds share one builder. It
        // picks its text by bits 0x100 and 0x200 of rd.op rather than by rd.id.
        if ((rd.id & Utils.DATA_TYPE_LCM) != 0) {
            return print_lcm_gcf_explanation(rd);
        }
        if ((rd.id & Utils.DATA_TYPE_GCD) != 0) {
            return print_lcm_gcf_explanation(rd);
        }
        if ((rd.id & Utils.DATA_TYPE_LCM3) != 0) {
            return print_lcm_gcf_explanation(rd);
        }
        if ((rd.id & Utils.DATA_TYPE_GCD3) != 0) {
            return print_lcm_gcf_explanation(rd);
        }
        // Three fraction comparison kinds, each with its own builder. The strategy within each
        // builder comes from the low four bits of rd.idx.
        if ((rd.id & Utils.DATA_TYPE_FRACT_COMPARE_1ANDHALF) != 0) {
            return print_compare_oneandhalf_fraction_explanation(rd, floatLeft);
        }
        if ((rd.id & Utils.DATA_TYPE_FRACT_COMPARE_SIMPLE) != 0) {
            return print_compare_simple_fraction_explanation(rd, floatLeft);
        }
        if ((rd.id & Utils.DATA_TYPE_FRACT_COMPARE_MAKE_SAME) != 0) {
            return print_compare_makesame_fraction_explanation(rd, floatLeft);
        }
        // Both fraction add/subtract kinds share one builder, which singles out the easy kind by
        // testing rd.id for exact equality.
        if ((rd.id & Utils.DATA_TYPE_FRACT_ADD_SUBSTR_EASY) != 0) {
            return print_addsub_fraction_explanation(rd);
        }
        if ((rd.id & Utils.DATA_TYPE_FRACT_ADD_SUBSTR_LCM) != 0) {
            return print_addsub_fraction_explanation(rd);
        }
        if ((rd.id & Utils.DATA_TYPE_FRACT_SIMPLIFY) != 0) {
            return print_simplify_fraction_explanation(rd);
        }
        // Scope tasks only echo two strings prepared in rd.
        if ((rd.id & Utils.DATA_TYPE_SCOPES_CASE3) != 0) {
            return print_scopes_explanation(rd);
        }
        if ((rd.id & Utils.DATA_TYPE_SCOPES_CASE4) != 0) {
            return print_scopes_explanation(rd);
        }
        if ((rd.id & Utils.DATA_TYPE_SCOPES_CASE5) != 0) {
            return print_scopes_explanation(rd);
        }
        // Fraction-to-decimal tasks show a single equation to memorize.
        if ((rd.id & Utils.DATA_TYPE_DECIMAL_DEC2FRACT) != 0) {
            return print_fract2decimals_explanation(rd);
        }
        // All eight decimal kinds share one builder, which branches on the operator string rd.sop
        // instead of on rd.id.
        if ((rd.id & Utils.DATA_TYPE_DECIMAL_ADD_EASY) != 0) {
            return print_add_sub_mul_div_decimals_explanation(rd);
        }
        if ((rd.id & Utils.DATA_TYPE_DECIMAL_SUB_EASY) != 0) {
            return print_add_sub_mul_div_decimals_explanation(rd);
        }
        if ((rd.id & Utils.DATA_TYPE_DECIMAL_ADD) != 0) {
            return print_add_sub_mul_div_decimals_explanation(rd);
        }
        if ((rd.id & Utils.DATA_TYPE_DECIMAL_SUB) != 0) {
            return print_add_sub_mul_div_decimals_explanation(rd);
        }
        if ((rd.id & Utils.DATA_TYPE_DECIMAL_MUL_EASY) != 0) {
            return print_add_sub_mul_div_decimals_explanation(rd);
        }
        if ((rd.id & Utils.DATA_TYPE_DECIMAL_DIV_EASY) != 0) {
            return print_add_sub_mul_div_decimals_explanation(rd);
        }
        if ((rd.id & Utils.DATA_TYPE_DECIMAL_MUL) != 0) {
            return print_add_sub_mul_div_decimals_explanation(rd);
        }
        if ((rd.id & Utils.DATA_TYPE_DECIMAL_DIV) != 0) {
            return print_add_sub_mul_div_decimals_explanation(rd);
        }
        // Reached when no known bit is set, including when rd.id is 0. The message is still placed
        // inside a full page.
        return printLangStr("Sorry, Unknown Test. Please check if you use the latest version of Math Skill Builder.",
                            "Неизвестное упражнение. Пожалуйста обновите версию Math Skill Builder");
    }

    /**
     * Prints the m1 times table from 1 to 12 with the m2 row in bold. With bDiv the task is a
     * division: rd.m1 is the dividend and rd.m2 the divisor, which must not be 0. Example: 56 and
     * 7 show the 7 table with 7x8=56 in bold, then "7 x 8 = 56, so 56 ÷ 7 = 8".
     */
    private static String print_mul_explanation(RespondData rd, boolean bDiv, boolean floatLeft) {

        // Boxed copies, so the division case can reassign them without touching rd.
        Integer m1     = rd.m1;
        Integer m2     = rd.m2;

        if (bDiv) {
            // In division mode the rows come from the divisor and the bold row from the quotient:
            // 56 and 7 give m1 = 7 and m2 = 56 / 7 = 8. Integer division truncates, so an rd.m1
            // that rd.m2 does not divide still yields a whole quotient. An rd.m2 of 0 throws
            // ArithmeticException.
            m1 = rd.m2;
            m2 = rd.m1/rd.m2;
        }

        // Rows always run from 1 to 12, whatever the operands are.
        int idx1 = 1, idx2 = 12;

        StringBuilder ret_str = new StringBuilder();
        ret_str.append("<table class=\"no_mp\">" +
                "<tbody>");

        // All entries sit in one table row. Line breaks stack the entries inside a cell, and
        // spacer cells split them into columns.
        ret_str.append("<tr><td>");
        for (int i = idx1; i <= idx2; ++i) {
            // && binds tighter than ||, so this reads (floatLeft && i == 7) || (!floatLeft && (i
            // == 5 || i == 9)). With floatLeft the table has two columns of six rows, 1-6 and
            // 7-12; otherwise it has three columns of four, 1-4, 5-8 and 9-12. The break is
            // written before row i, so the new cell starts with that row.
            if (floatLeft && i == 7 || !floatLeft && (i == 5 || i == 9)) {
                ret_str.append("</td><td>&nbsp;&nbsp;&nbsp;&nbsp;</td><td>");
            }
            // m2 is unboxed for this comparison, so the test is numeric. An m2 outside 1 to 12
            // leaves every row plain; in the 56 ÷ 7 example, row 8 (7x8=56) is bold.
            if (i == m2) {
                ret_str.append("<b>" + m1 + "x" + i + "=" + m1*i + "</b><br />");
            }
            else {
                ret_str.append(m1+"x"+i+"="+m1*i+"<br />");
            }
        }

        // Closes the last column cell, which was opened either at the row start or by the final
        // spacer.
        ret_str.append("</td>");
        ret_str.append("</tr></tbody></table><br/>");

        // Only division adds the summary line. It uses the product m1 * m2 as the dividend, so 56
        // and 7 print 7 x 8 = 56, so 56 ÷ 7 = 8.
        if (bDiv) {
            ret_str.append("<span class=s1>" + m1 + " x " + m2 + " = " + m1 * m2 + "</span>, " +
                    printLangStr("so", "поэтому")+" <span class=s1>" + m1 * m2 + " ÷ " + m1 + " = " + m2 + "</span><br/>");
        }
        return ret_str.toString();
    }


    /**
     * Appends one short section for each strategy bit set in rd.wnd, in a fixed order: the
     * addition sections, then the memorize message when no bit is set, then the subtraction
     * sections. rd.m1 is the first operand and rd.m2 the second, and both appear in the printed
     * examples.
     */
    private static String print_strategy_explanation(RespondData rd)
    {
        // Masking with 0xfffc clears the two lowest bits of rd.wnd, and the shift moves the rest
        // down, so bit 2 of wnd becomes bit 0 here; bits above 15 are dropped. Example: wnd 11
        // (binary 1011) masks to 8 and shifts to 2, which selects only the doubles section.
        final int str_type = (rd.wnd & 0xfffc) >> 2;
        Integer   m1       = rd.m1;
        Integer   m2       = rd.m2;
        Integer   m3;

        // m3 is the smaller operand, or m1 when the two are equal; the doubles-plus-one section
        // builds on it. For 6+7, m3 is 6, giving 6+6=12 and then 6+6+1=13.
        if (m1 > m2) {
            m3 = m2;
        } else {
            m3 = m1;
        }

        StringBuilder expl_str = new StringBuilder();

        // The Russian branch returns from inside, so the English sections below run only for other
        // languages. Both branches test the same bits in the same order, so a change to one set of
        // texts needs the matching change in the other.
        if (mRusLanguage) {
            if ((str_type & 2) != 0){
                expl_str.append("Учись узнавать 'удвоенные' для примеров<br/> 1+1=2&nbsp;&nbsp;2+2=4&nbsp;&nbsp;3+3=6&nbsp;&nbsp;");
                expl_str.append("4+4=8&nbsp;&nbsp;5+5=10<br/>6+6=12&nbsp;&nbsp;7+7=14&nbsp;&nbsp;8+8=16&nbsp;&nbsp;9+9=18&nbsp;&nbsp;10+10=20<br/><br/>");
            }

            // The example assumes the operands differ by one: it prints m3+m3+1 next to the true
            // sum m1 + m2.
            if ((str_type & 4) != 0){
                expl_str.append("Учись узнавать 'удвоенные' плюс одеин.<br/>");
                expl_str.append("Если ты знаешь <span class=s2>" + m3 + "+" + m3 + "=" + m3*2 + "</span>, то <span class=s2>" + m1 + "+" + m2);
                expl_str.append("</span> это <span class=s2>" + m3 + "+" + m3 + "+1=" + (m1 + m2) + "</span><br/><br/>");
            }

            if ((str_type & 8) != 0){
                expl_str.append("Учись узнавать 'семейство десяти' - это пары чисел, чья сумма равно 10.<br />");
                expl_str.append("0 + 10 = 10&nbsp;&nbsp;&nbsp;1 + 9 = 10&nbsp;&nbsp;&nbsp; 2 + 8 = 10<br/>");
                expl_str.append("3 + 7 = 10&nbsp;&nbsp;&nbsp;4 + 6 = 10&nbsp;&nbsp;&nbsp;5 + 5 = 10<br/><br/>");
            }

            // Only a second operand of 9 or 8 gets a worked example; any other m2 shows just the
            // general sentence. For 7+9 it prints 6+10 and 6 + 1 + 9.
            if ((str_type & 16) != 0){
                expl_str.append("Получи десять. Сложение упрощается если складывать с 10 или целым числом десятков.<br/>");
                if (m2 == 9) {
                    expl_str.append("Сложи <span class=s2>" + m1 + "+" + m2 + "</span>, как <span class=s2>" + (m1 - 1) + "+10</span>. Разбей " + m1 + " и сложи <span class=s2>" + (m1 - 1) + " + 1 + " + m2 + "</span><br/><br/>");
                }
                if (m2 == 8) {
                    expl_str.append("Сложи <span class=s2>" + m1 + "+" + m2 + "</span>, как <span class=s2>" + (m1 - 2) + "+10</span>. Разбей " + m1 + " и сложи <span class=s2>" + (m1 - 2) + " + 2 + " + m2 + "</span><br/><br/>");
                }
            }

            // Counting up lists the start value and then one value per step. An m2 of 1 gives two
            // numbers, 2 gives three, and 3 adds a fourth, so 8+3 gives 8, 9, 10, 11. The list
            // holds at most four numbers.
            if ((str_type & 1) != 0) {
                expl_str.append("<span class=s1>Прямой счет</span> - простой способ сложить большое и маленькое числа.<br/>Для " + m1 + "+" + m2 + " считай до " + m2 + " проговаривая ");
                if ( m2 == 1 )
                    expl_str.append(m1 + ", " + (m1+1) + ".<br />");
                else
                    expl_str.append(m1 + ", " + (m1+1) + ", " + (m1+2) + (m2 == 3 ? ", " + (m1+3) : "") + ".<br />");
            }

            // Every section tests a bit, so with str_type 0 none of them adds text and this
            // message is the whole answer.
            if (str_type == 0)
                expl_str.append("Просто запомни этот пример.");

            // The sentence treats m1 as the double of m2. For 14-7 it prints 7+7=14 and 14 - 7 =
            // 7, where the right side is m2 itself rather than a computed difference.
            if ((str_type & 64) != 0){
                expl_str.append("Если ты узнаешь сумму <span class=s2>" + m2 + "+" + m2 + "=" + m1 + "</span>, то разность этих чисел:<br/>" +
                        "<span class=s2>" + m1 + " - " + m2 + " = " + m2 + "</span><br/><br/>");
            }

            // Shows the nearby double first, m2*2 - m2 = m2, then the actual fact. For 15-7 it
            // prints 14 - 7 = 7, then 15 - 7 = 8.
            if ((str_type & 128) != 0){
                expl_str.append("Зная 'удвоенные' примеры, ты можешь решать 'близкие':<br /><span class=s2>" + m2*2 + " - " + m2 + " = " + m2 + "</span>, то <span class=s2>" + m1 + " - " + m2 + " = " + (m1 - m2) + "</span><br/><br/>");
            }

            if ((str_type & 256) != 0){
                expl_str.append("Если ты запомнил, что <span class=s2>9+1</span>, <span class=s2>8+2</span>, <span class=s2>7+3</span>, <span class=s2>6+4</span> и <span class=s2>5+5</span> равны <span class=s2>10</span>, тогда используй это для вычитания:<br/><span class=s2>" + m1 + " - " + m2 + " = " + (m1 - m2) + "</span><br/><br/>");
            }

            // As with addition, only 9 and 8 have text here. 15-9 becomes 15 - 10 + 1 = 6, and
            // 15-8 becomes 15 - 10 + 2 = 7.
            if ((str_type & 512) != 0){
                if (m2 == 9) {
                    expl_str.append("Замени минус 9 на минус 10 плюс 1:<br/>Разность <span class=s2>" + m1 + "-" + m2 + "</span> замени на <span class=s2>" + m1 + " - 10 + 1 = " + (m1 - m2) + "</span><br/><br/>");
                }
                if (m2 == 8) {
                    expl_str.append("Замени минус 8 на минус 10 плюс 2:<br/>Разность <span class=s2>" + m1 + "-" + m2 + "</span> замени на <span class=s2>" + m1 + " - 10 + 2 = " + (m1 - m2) + "</span><br/><br/>");
                }
            }

            // The countdown mirrors counting up: 9-3 lists 9, 8, 7, 6, and an m2 of 1 lists two
            // numbers.
            if ((str_type & 32) != 0) {
                expl_str.append("<span class=s1>Обратный отсчет</span> - простой способ вычесть маленькое число из большого.<br/>" +
                        "Для " + m1 + "-" + m2 + " отсчитывай " + m2 + " проговаривая ");
                if (m2 == 1) {
                    expl_str.append(m1 + ", " + (m1 - 1) + ".<br />");
                }
                else {
                    expl_str.append(m1 + ", " + (m1 - 1) + ", " + (m1 - 2) + (m2 == 3 ? ", " + (m1 - 3) : "") + ".<br />");
                }
                expl_str.append("Используй его, чтобы вычесть 1, 2 или 3 из большего числа.<br/><br/>");
            }
            return expl_str.toString();
        }



        // The English texts follow the same bit order and use the same numbers as the Russian
        // block above; only the wording differs.
        if ((str_type & 2) != 0){
            expl_str.append("<span class=s1>Double partner</span>. Use the Double partner strategy for the facts:<br/> 1+1=2&nbsp;&nbsp;2+2=4&nbsp;&nbsp;3+3=6&nbsp;&nbsp;");
            expl_str.append("4+4=8&nbsp;&nbsp;5+5=10<br/>6+6=12&nbsp;&nbsp;7+7=14&nbsp;&nbsp;8+8=16&nbsp;&nbsp;9+9=18&nbsp;&nbsp;10+10=20<br/><br/>");
        }

        if ((str_type & 4) != 0){
            expl_str.append("<span class=s1>Double neighbour</span>. The strategy is to double the smaller addend and add one more.<br>");
            expl_str.append("If you know <span class=s2>" + m3 + "+" + m3 + "=" + m3*2 + "</span> then <span class=s2>" + m1 + "+" + m2);
            expl_str.append("</span> is just <span class=s2>" + m3 + "+" + m3 + "+1=" + (m1 + m2) + "</span><br/><br/>");
        }

        if ((str_type & 8) != 0){
            expl_str.append("<span class=s1>Ten's partners</span> are combinations of numbers that equal 10.<br />");
            expl_str.append("0 + 10 = 10&nbsp;&nbsp;&nbsp;1 + 9 = 10&nbsp;&nbsp;&nbsp; 2 + 8 = 10<br>");
            expl_str.append("3 + 7 = 10&nbsp;&nbsp;&nbsp;4 + 6 = 10&nbsp;&nbsp;&nbsp;5 + 5 = 10<br/><br/>");
        }

        if ((str_type & 16) != 0){
            expl_str.append("<span class=s1>Make ten</span> is an important strategy because it is easy to add a ");
            expl_str.append("number to 10 (or to a multiple of 10).<br/>");
            if (m2 == 9) {
                expl_str.append("For <span class=s2>"+m1+"+"+m2+"</span>, think <span class=s2>"+(m1-1)+"+10</span>. Then split the " + m1);
                expl_str.append(" to make the problem <span class=s2>" + (m1 - 1) + " + 1 + " + m2 + "</span><br/><br/>");
            }
            if (m2 == 8) {
                expl_str.append("For <span class=s2>"+m1+"+"+m2+"</span>, think <span class=s2>"+(m1-2)+"+10</span>. Then split the " + m1);
                expl_str.append(" to make the problem <span class=s2>" + (m1 - 2) + " + 2 + " + m2 + "</span><br/><br/>");
            }
        }

        // Same number list as the Russian count-up, followed by a hint line about adding 1, 2 or
        // 3.
        if ((str_type & 1) != 0) {
            expl_str.append("<span class=s1>Count up</span> is a simple way to add a small amount to a larger amount.<br/>");
            expl_str.append("For " + m1 + "+" + m2 + " count up " + m2 + ", so it will be ");
            if ( m2 == 1 ) {
                expl_str.append(m1 + ", " + (m1 + 1) + ".<br />");
            }
            else {
                expl_str.append(m1 + ", " + (m1 + 1) + ", " + (m1 + 2) + (m2 == 3 ? ", " + (m1 + 3) : "") + ".<br />");
            }
            expl_str.append("Use it for adding small amounts like 1, 2, or 3 to a larger amount.<br/><br/>");
        }

        if (str_type == 0)
            expl_str.append("There are no simple strategy that you can use for this case. Memorize the the fact.");

        if ((str_type & 64) != 0) {
            expl_str.append("<span class=s1>Double partner</span>.<br/>");
            expl_str.append("If you know the sums of <span class=s2>" + m2 + "+" + m2 + "=" + m1 + "</span>, then you know the differences for:<br/>");
            expl_str.append("<span class=s2>" + m1 + " - " + m2 + " = " + m2 + "</span><br/><br/>");
        }

        if ((str_type & 128) != 0){
            expl_str.append("<span class=s1>Double neighbour</span>.<br/>");
            expl_str.append("By knowing double facts, you can also solve \"close\" facts. " +
                    "If you know ");
            expl_str.append("<span class=s2>" + m2*2 + " - " + m2 + " = " + m2 + "</span>, you can use this strategy to " +
                            "figure out <span class=s2>" + m1 + " - " + m2 + " = " + (m1 - m2) + ".</span><br/><br/>");
        }

        if ((str_type & 256) != 0){
            expl_str.append("<span class=s1>Ten's partner</span>.<br/>");
            expl_str.append("If you know that <span class=s2>9+1</span>, <span class=s2>8+2</span>, <span class=s2>7+3</span>, ");
            expl_str.append("<span class=s2>6+4</span>, and <span class=s2>5+5</span> all equal <span class=s2>10</span>, ");
            expl_str.append("then apply this knowledge to the subtraction fact:<br/>");
            expl_str.append("<span class=s2>" + m1 + " - " + m2 + " = " + (m1 - m2) + "</span><br/><br/>");
        }

        if ((str_type & 512) != 0){
            expl_str.append("<span class=s1>Make ten</span>.<br/>");
            if (m2 == 9) {
                expl_str.append("Convert a minus 9 to minus 10, and then add 1 back:<br/>");
                expl_str.append("For <span class=s2>" + m1 + "-" + m2 + "</span> try <span class=s2>" + m1 + " - 10 + 1 = " + (m1 - m2) + "</span><br/><br/>");
            }
            if (m2 == 8) {
                expl_str.append("Convert a minus 8 to minus 10, and then add 2 back:<br/>");
                expl_str.append("For <span class=s2>" + m1 + "-" + m2 + "</span> try <span class=s2>" + m1 + " - 10 + 2 = " + (m1 - m2) + "</span><br/><br/>");
            }
        }

        if ((str_type & 32) != 0) {
            expl_str.append("<span class=s1>Count down</span> is a simple way to subtract a small amount from a larger amount.<br/>");
            expl_str.append("For " + m1 + "-" + m2 + " count down " + m2 + ", so it will be ");
            if (m2 == 1)
                expl_str.append(m1 + ", " + (m1 - 1) + ".<br />");
            else
                expl_str.append(m1 + ", " + (m1 - 1) + ", " + (m1 - 2) + (m2 == 3 ? ", " + (m1 - 3) : "") + ".<br />");
            expl_str.append("Use it for subtract small amounts like 1, 2, or 3 from a larger amount.<br/><br/>");
        }
        return expl_str.toString();
    }

    /**
     * Explains adding two numbers of up to two digits each. The larger addend stays whole and the
     * smaller is split, with three outcomes set by the smaller one. Above 10, it shows splitting
     * plus a tens-and-ones method; below 4, it points to counting up; from 4 through 10, it adds
     * the smaller number to the ones of the larger.
     */
    private static String print_plus100_explanation(RespondData rd)
    {
        Integer   m1       = rd.m1;
        Integer   m2       = rd.m2;

        Integer temp;

        // Swaps the operands so m1 holds the larger addend: 23+45 becomes m1 = 45, m2 = 23. Equal
        // addends stay in place.
        if (m1 < m2){
            temp=m1; m1=m2; m2=temp;
        }

        StringBuilder ret_str = new StringBuilder();

        if (mRusLanguage) {
            // Worked example for 45 + 23. The tens of 23 are 23 - 23 % 10 = 20 and the ones are 3,
            // so 45 + 20 + 3 = 68. The second method writes 40 + 5 and 20 + 3 and sums them as 60
            // + 8 = 68.
            if (m2 > 10) {
                ret_str.append("<span class=\"s1\">Разбей слагаемое на части.</span><br/>");
                ret_str.append("Разбей " + m2.toString() + " на десятки и единицы. Сначала прибавь " + Integer.toString(m2 - (m2 % 10)) + ", затем " + Integer.toString(m2 % 10) + ":<br/>");
                ret_str.append(m1 + " + <span class=\"s2\">" +m2+ "</span> = " +m1+ " + <span class=s2>" + Integer.toString(m2-(m2%10)) + " + " + Integer.toString(m2%10) + "</span> = " + Integer.toString(m1+m2) + "<br/><br/>");
                ret_str.append("<span class=\"s1\">Складывай десятки и единицы отдельно.</span><br/>" +
                        "Сложи десятки. Сложи единицы. Сложи полученные суммы:<br/>");

                ret_str.append(m1.toString() + " это <span class=s3>" +Integer.toString(m1 - m1%10) + " + " + Integer.toString( m1%10) + "</span>&nbsp;&nbsp;;&nbsp;&nbsp;");
                ret_str.append(m2.toString() + " это <span class=s4>" +Integer.toString(m2 - m2%10) + " + " + Integer.toString( m2%10) + "</span><br/>");
                ret_str.append(m1.toString() + "+" + m2.toString() + "=<span class=s3>"+ Integer.toString(m1 - m1%10) + " + " + Integer.toString( m1%10) + "</span> + " +
                        "<span class=s4>" +Integer.toString(m2 - m2%10) + " + " + Integer.toString( m2%10) + "</span> = " + Integer.toString((m1 - m1%10) + (m2 - m2%10)) + " + " +
                        Integer.toString( (m1%10) + (m2%10)) + " = " + Integer.toString(m1+m2) + "<br/>");

            } else if (m2 < 4)
                ret_str.append("Для " + m1 + " + " + m2 + " используй прямой счет.");
            else {
                // Reached for an m2 from 4 through 10. For 45 + 6 it shows 40 + 5, then 40 + (5 +
                // 6) = 40 + 11 = 51; the sum of the ones may pass ten and is printed as it is.
                ret_str.append("<span class=s1>Складывай десятки и единицы отдельно.</span><br/>");
                ret_str.append("Сложи десятки. Сложи единицы:<br/>");
                ret_str.append(m1.toString() + " это <span class=s3>" +Integer.toString(m1 - m1%10) + " + " + Integer.toString( m1%10) + "</span><br/>");
                ret_str.append("<span class=s4>" + m2 + "</span> has ones only<br/>");
                ret_str.append("Поэтому " + m1 + "+" + m2 + "=<span class=s3>"+ Integer.toString(m1 - m1%10) + " + " + Integer.toString( m1%10) + "</span> + " +
                        "<span class=s3>" + m2 + "</span> = " + Integer.toString((m1 - m1%10)) + " + " +
                        Integer.toString((m1%10) + m2) + " = " + Integer.toString(m1+m2) + "<br/>");
            }
        } else {
            // Same arithmetic as the Russian branch, plus one extra line that introduces the
            // second method.
            if (m2 > 10) {
                ret_str.append("<span class=\"s1\">Break the addend in two parts.</span><br/>");
                ret_str.append("Break the " + Integer.toString(m2) + " into tens and ones. First add " + Integer.toString(m2 - (m2 % 10)) + ", then add " + Integer.toString(m2 % 10) + ":<br/>");
                ret_str.append(Integer.toString(m1) + " + <span class=\"s2\">" + Integer.toString(m2) + "</span> = " + Integer.toString(m1) + " + <span class=\"s2\">" + Integer.toString(m2 - (m2 % 10)) + " + " + Integer.toString(m2 % 10) + "</span> = " + Integer.toString(m1 + m2) + "<br/><br/>");
                ret_str.append("Here is another way to solve this problem. ");
                ret_str.append("<span class=\"s1\">Add the tens and ones separately.</span><br/>" +
                        "Add the tens, then the ones and then the two sums!<br/>");

                ret_str.append(m1 + " is <span class=\"s3\">" + (m1 - m1 % 10) + " + " + m1 % 10 + "</span>&nbsp;&nbsp;;&nbsp;&nbsp;");
                ret_str.append(m2 + " is <span class=\"s4\">" + (m2 - m2 % 10) + " + " + m2 % 10 + "</span><br/>");
                ret_str.append(m1 + "+" + m2 + "=<span class=\"s3\">" + (m1 - m1 % 10) + " + " + m1 % 10 + "</span> + " +
                        "<span class=\"s4\">" + (m2 - m2 % 10) + " + " + m2 % 10 + "</span> = " + ((m1 - m1 % 10) + (m2 - m2 % 10)) + " + " +
                        (m1 % 10 + m2 % 10) + " = " + (m1 + m2) + "<br/>");

            } else if (m2 < 4)
                ret_str.append("For " + m1 + " + " + m2 + ", use the count up strategy.");
            else {
                ret_str.append("<span class=\"s1\">Add the tens and ones separately.</span><br/>");
                ret_str.append(m1 + " is <span class=\"s3\">" + (m1 - m1 % 10) + " + " + m1 % 10 + "</span><br/>");
                ret_str.append("<span class=\"s4\">" + m2 + "</span> has ones only<br/>");
                ret_str.append("So " + m1 + "+" + m2 + "=<span class=\"s3\">" + (m1 - m1 % 10) + " + " + m1 % 10 + "</span> + " +
                        "<span class=\"s3\">" + m2 + "</span> = " + (m1 - m1 % 10) + " + " +
                        (m1 % 10 + m2) + " = " + (m1 + m2) + "<br/>");
            }
        }
        return ret_str.toString();
    }


    /**
     * Explains two-digit subtraction. Unlike addition, the operands are not swapped, so m1 is
     * always the minuend and m2 the subtrahend. A subtrahend over 10 is split into tens and ones.
     * A subtrahend whose ones digit is 8 or 9 also gets the round-up-and-correct method.
     */
    private static String print_minus100_explanation(RespondData rd)
    {
        Integer   m1       = rd.m1;
        Integer   m2       = rd.m2;

        StringBuilder ret_str = new StringBuilder();

        if (mRusLanguage) {
            // For 63 - 27: subtract 20, then 7, giving 36. The ones digit of 27 is 7, so the
            // second method does not follow.
            if (m2 > 10) {
                ret_str.append("<span class=\"s1\">Вычитай по частям.</span><br/>");
                ret_str.append("Разбей "+m2+" на десятки и единицы. Сначала вычти " + Integer.toString(m2 - (m2 % 10)) + ", затем " + Integer.toString(m2 % 10) + ":<br/>");
                ret_str.append(m1.toString()+" - <span class=\"s2\">"+m2+"</span> = " +m1+ " - <span class=s2>" + Integer.toString(m2 - (m2 % 10)) + " - " + Integer.toString(m2 % 10) + "</span> = " + Integer.toString(m1 - m2) + "<br/><br/>");
                // (m2 + 9) / 10 * 10 rounds m2 up to the next multiple of ten using integer
                // division: 28 gives 37 / 10 = 3, times 10 = 30, and the correction is 10 - 8 = 2.
                // So 63 - 28 is shown as 63 - 30 + 2.
                if(m2 % 10 > 7){
                    ret_str.append("<span class=s1>Вычти простое близкое число и затем скорректируй ответ.</span><br/>Вычти целое число десятков, затем прибавь \"ошибку\".<br/>");
                    ret_str.append(m2.toString()+" это <span class=\"s3\">"+Integer.toString((m2+9)/10*10)+"-"+Integer.toString(10-(m2%10))+"</span><br/>");
                    ret_str.append("Поэтому "+m1+" - "+m2+" = "+m1+" - <span class=s3>"+ Integer.toString((m2+9)/10*10)+ " + " +Integer.toString(10-m2%10)+"</span><br/><br/>");
                }
            }
            else {
                // Up to 10 the cases are checked in this order. Values 1 to 3 use counting down. A
                // ones digit of 8 or 9 uses the rounding method, so 15 - 9 shows 10-1 and 15 - 10
                // + 1. Any other value gets a single sentence with no numbers.
                if(m2 < 4)
                    ret_str.append("Для " + m1 + " - " + m2 + " используй обратный счет.");
                else if(m2 % 10 > 7) {
                    ret_str.append("<span class=s1>Вычти простое близкое число и затем скорректируй ответ.</span><br/>Вычти целое число десятков, затем прибавь \"ошибку\".<br/>");
                    ret_str.append(m2.toString() + " это <span class=s3>" + Integer.toString((m2 + 9) / 10 * 10) + "-" + Integer.toString(10 - (m2 % 10)) + "</span><br/>");
                    ret_str.append("Поэтому "+m1+" - "+m2+" = "+m1+" - <span class=s3>"+ Integer.toString((m2+9)/10*10)+ " + " +Integer.toString(10-m2%10)+"</span><br/><br/>");
                } else
                    ret_str.append("Просто вычти два однозначных числа.<br/>");
            }
        } else {
            // Same cases as the Russian block: split when m2 is over 10, then counting down,
            // rounding, or the single-digit sentence.
            if (m2 > 10) {
                ret_str.append("<span class=s1>Subtract in two parts!</span><br/>");
                ret_str.append("Break the " + m2 + " into tens and ones. First subtract " + (m2 - m2 % 10) + ", then subtract " + m2 % 10 + ":<br/>");
                ret_str.append(m1 + " - <span class=s2>" + m2 + "</span> = " + m1 + " - <span class=s2>" + (m2 - m2 % 10) + " - " + m2 % 10 + "</span> = " + (m1 - m2) + "<br/><br/>");

                if (m2 % 10 > 7) {
                    ret_str.append("<span class=s1>Subtract an easy number that is close, then correct the answer.</span><br/>Subtract the whole tens, and then add back however much the \"error\" was.<br/>");
                    ret_str.append(m2 + " is <span class=s3>" + Integer.toString((m2 + 9) / 10 * 10) + "-" + (10 - m2 % 10) + "</span><br/>");
                    ret_str.append("So " + m1 + " - " + m2 + " = " + m1 + " - <span class=s3>" + Integer.toString((m2 + 9) / 10 * 10) + " + " + (10 - m2 % 10) + "</span><br/><br/>");
                }

            } else if (m2 < 4)
                ret_str.append("For " + m1 + " - " + m2 + ", use the count down strategy.");
            else if (m2 % 10 > 7) {
                ret_str.append("<span class=s1>Subtract an easy number that is close, then correct the answer.</span><br/>Subtract the whole tens, and then add back however much the \"error\" was.<br/>");
                ret_str.append(m2 + " is <span class=s3>" + Integer.toString((m2 + 9) / 10 * 10) + "-" + (10 - m2 % 10) + "</span> ");
                ret_str.append("so,<br/>" + m1 + " - " + m2 + " = " + m1 + " - <span class=s3>" + Integer.toString((m2 + 9) / 10 * 10) + " + " + (10 - m2 % 10) + "</span><br/><br/>");

            } else {
                ret_str.append("Just subtract a single digit number.<br/>");
            }
        }
        return ret_str.toString();
    }

    /**
     * Explains simplifying num1/den1 to num2/den2 by their greatest common factor. The factor is
     * taken from rd.k rather than computed here.
     */
    private static String print_simplify_fraction_explanation(RespondData rd) {
        Integer num1 = rd.num1;
        Integer num2 = rd.num2;
        Integer den1 = rd.den1;
        Integer den2 = rd.den2;
        Integer gcf  = rd.k;

        StringBuilder ret_str = new StringBuilder();

        if (mRusLanguage) {
            // Equal numerators mean nothing was divided out, so only a sentence is printed, with
            // no fraction chain.
            if (num1.equals(num2)) {
                ret_str.append("Дробь уже сокращена.");
            }
            else {
                // Three-column chain: 6/8 with factor 2 shows 6/8 = 6÷2 over 8÷2 = 3/4. The result
                // numerator and denominator come from rd, not from dividing here.
                ret_str.append("Наибольший Общий Делитель для <span class=s3>" + num1 + "</span> и <span class=s3>" + den1 + "</span> это <span class=s1>" + gcf + "</span>.<br/>");
                ret_str.append("Дробь сокращается:<br/>");
                ret_str.append(print_fractions(3,
                        new String[]{"<span class=s3>" + num1 + "</span>", "<span class=s3>" + num1 + "</span>÷<span class=s1>" + gcf + "</span>", "<span class=s3>" + Integer.toString(num2) + "</span>"},
                        new String[]{"<span class=s3>" + den1 + "</span>", "<span class=s3>" + den1 + "</span>÷<span class=s1>" + gcf, "<span class=s3>" + Integer.toString(den2) + "</span>"},
                        new String[]{"=", "="},
                        null));
            }
        } else {
            if (num1.equals(num2)) {
                ret_str.append("The fraction is already as simple as it can be.");
            }
            else {
                ret_str.append("The greatest common factor of <span class=s3>" + num1 + "</span> and <span class=s3>" + den1 + "</span> is <span class=s1>" + gcf + "</span>.<br/>");
                ret_str.append("The fraction simplifies:<br/>");
                ret_str.append(print_fractions(3,
                        new String[]{"<span class=s3>" + num1 + "</span>", "<span class=s3>" + num1 + "</span>÷<span class=s1>" + gcf + "</span>", "<span class=s3>" + Integer.toString(num2) + "</span>"},
                        new String[]{"<span class=s3>" + den1 + "</span>", "<span class=s3>" + den1 + "</span>÷<span class=s1>" + gcf, "<span class=s3>" + Integer.toString(den2) + "</span>"},
                        new String[]{"=", "="},
                        null));
            }
        }
        return ret_str.toString();
    }

    /**
     * Explains comparing a fraction with 1 or with 1/2. rd.idx packs a type in its low four bits
     * and a case number above them. The bar picture of both fractions comes first, then the text
     * for the type.
     */
    private static String print_compare_oneandhalf_fraction_explanation(RespondData rd, boolean floatLeft){
        StringBuilder ret_str = new StringBuilder();

        int type;
        int idx = rd.idx;

        Integer num1 = rd.num1;
        Integer num2 = rd.num2;
        Integer den1 = rd.den1;
        Integer den2 = rd.den2;


        // Example: an rd.idx of 0x21 gives type 1 and, after the shift, idx 2, which is the
        // numerator-greater case.
        type = idx & 15;
        idx >>= 4;

        // Multipliers of 1 draw both fractions plainly, with no scaling.
        ret_str.append(print_fraction_img(num1, den1, 1, num2, den2, 1, floatLeft));

        // One operand is the whole number 1, stored with denominator 1; the other is the fraction
        // being explained. den1 is unboxed for the test, so values are compared.
        if (type == 1) {

            Integer n,d;
            if (den1 != 1) {
                n = num1;
                d = den1;
            } else {
                n = num2;
                d = den2;
            }

            if (mRusLanguage) {
                // idx 0, 1 and 2 pick the equal, less and greater texts; any other value adds no
                // text after the picture.
                switch (idx) {
                    case 0: // num == den
                        ret_str.append("Числитель <span class=s4><b>" + n + "</b></span> и знаменатель <span class=s4><b>" + d + "</b></span> <span class=s3>равны</span>.<br/>" +
                                "Поэтому дробь <span class=s4><b>" + n + "/" + d + "</b></span> <span class=s3>равна</span> <span class=s4><b>единице</b></span>.");
                        break;
                    case 1:// num < den
                        ret_str.append("Числитель <span class=s4><b>" + n + "</b></span> <span class=s3>меньше</span> знаменателя <span class=s4><b>" + d + "</b></span>" + ".<br/>" +
                                "Поэтому дробь <span class=s4><b>" + n + "/" + d + "</b></span> <span class=s3>меньше</span> <span class=s4><b>единицы</b></span>.");
                        break;
                    case 2:// num > den
                        ret_str.append("Числитель <span class=s4><b>" + n + "</b></span> <span class=s3>больше</span> знаменателя <span class=s4><b>" + d + "</b></span>" + ".<br/>" +
                                "Поэтому <span class=s4><b>" + n + "/" + d + "</b></span> <span class=s3>больше</span> <span class=s4><b>единицы</b></span>.");
                        break;
                }
            } else {
                switch (idx) {
                    case 0: // num == den
                        ret_str.append("The numerator <span class=s4><b>" + n + "</b></span> and the denominator <span class=s4><b>" +
                                d + "</b></span> are <span class=s3>equal</span>.<br/>" +
                                "So <span class=s4><b>" + n + "/" + d + "</b></span> is <span class=s3>equal</span> to <span class=s4><b>1</b></span>.");
                        break;
                    case 1:// num < den
                        ret_str.append("The numerator <span class=s4><b>" + n + "</b></span> is <span class=s3>less</span> than the denominator <span class=s4><b>" + d + "</b></span>" + ".<br/>" +
                                "So <span class=s4><b>" + n + "/" + d + "</b></span> is <span class=s3>less</span> than <span class=s4><b>1</b></span>.");
                        break;
                    case 2:// num > den
                        ret_str.append("The numerator <span class=s4><b>" + n + "</b></span> is <span class=s3>greater</span> than the denominator <span class=s4><b>" + d + "</b></span>" + ".<br/>" +
                                "So <span class=s4><b>" + n + "/" + d + "</b></span> is <span class=s3>greater</span> than <span class=s4><b>1</b></span>.");
                        break;
                }
            }
        }
        // Type 2 explains the operand whose denominator is not 2, then states that the two
        // fractions are equal in a two-column chain.
        if (type == 2) {
            Integer n,d;
            if (den1 != 2) {
                n = num1;
                d = den1;
            } else {
                n = num2;
                d = den2;
            }

            if (mRusLanguage) {
                ret_str.append("Числитель <span class=s4><b>" + n + "</b></span> в <span class=s3>два раза меньше</span> чем знаменатель <span class=s4><b>" + d + "</b></span>.<br/>");
                ret_str.append("<table class=\"no_mp\"><tbody><tr><td>Поэтому </td><td>"+print_fractions(2, new String[]{num1.toString(), num2.toString()}, new String[]{den1.toString(), den2.toString()}, new String[]{"="},null)+"</td></tr></tbody></table>");
            } else {
                ret_str.append("The numerator <span class=s4><b>" + n + "</b></span> is <span class=s3>twice as small</span> " +
                        "than the denominator <span class=s4><b>" + d + "</b></span>.<br/>");
                ret_str.append("<table class=\"no_mp\"><tbody><tr><td>That's why </td><td>"+print_fractions(2, new String[]{num1.toString(), num2.toString()}, new String[]{den1.toString(), den2.toString()}, new String[]{"="},null)+"</td></tr></tbody></table>");
            }
        }
        // The operand whose denominator is not 2 is the one tested. A double value below 0.5 gives
        // the closer-to-0 text, and anything from 0.5 upward gives the closer-to-1 text. Example:
        // 3/8 = 0.375, so it is less than 1/2.
        if (type == 3) {
            Integer n,d;
            if (den1 != 2) {
                d = den1; n = num1;
            } else  {
                d = den2; n = num2;
            }

            if (mRusLanguage) {
                ret_str.append("<span class=s4><b>" + n + "/" + d + "</b></span> <span class=s3>\"ближе\"</span> к ");
                if ((double) n / (double) d < .5) {
                    ret_str.append("<span class=s4><b>0</b></span> чем к 1.<br/>");
                    ret_str.append("Поэтому <span class=s4><b>" + n + "/" + d + "</b></span> <span class=s3>меньше</span> чем <span class=s4><b>1/2</b></span>.");
                } else {
                    ret_str.append("<span class=s4><b>1</b></span> чем к 0.<br/>");
                    ret_str.append("Поэтому <span class=s4><b>" + n + "/" + d + "</b></span> <span class=s3>больше</span> чем <span class=s4><b>1/2</b></span>.");
                }
            } else {
                ret_str.append("<span class=s4><b>" + n + "/" + d + "</b></span> is <span class=s3>\"closer\"</span> to ");
                if ((double) n / (double) d < .5) {
                    ret_str.append("<span class=s4><b>0</b></span> than to 1.<br/>");
                    ret_str.append("So <span class=s4><b>" + n + "/" + d + "</b></span> is <span class=s3>less</span> than <span class=s4><b>1/2</b></span>.");
                } else {
                    ret_str.append("<span class=s4><b>1</b></span> than to 0.<br/>");
                    ret_str.append("So <span class=s4><b>" + n + "/" + d + "</b></span> is <span class=s3>greater</span> than <span class=s4><b>1/2</b></span>.");
                }
            }
        }
        return ret_str.toString();
    }

    /**
     * Explains comparing two fractions with one of six strategies, chosen by the low four bits of
     * rd.idx: same numerators, same denominators, benchmark 1, benchmark 1/2, distance from 1, or
     * equal fractions. Every type starts with the bar picture.
     */
    private static String print_compare_simple_fraction_explanation(RespondData rd, boolean floatLeft){
        StringBuilder ret_str = new StringBuilder();

        int type;
        int idx = rd.idx;

        Integer num1 = rd.num1;
        Integer num2 = rd.num2;
        Integer den1 = rd.den1;
        Integer den2 = rd.den2;


        type = idx & 15;

        ret_str.append(print_fraction_img(num1, den1, 1, num2, den2, 1, floatLeft));

        String cmp_op, cmp_rev;
        // cmp_op tells how the first fraction relates to the second, and cmp_rev is its reverse,
        // used when the text compares parts that run the opposite way. Equal values take the else
        // branch, giving ">" and "<".
        if ((double) num1/(double) den1 < (double) num2/(double) den2) {
            cmp_op = "<";
            cmp_rev = ">";
        } else {
            cmp_op = ">";
            cmp_rev = "<";
        }

        if (mRusLanguage) {
            // Same numerators: the denominators are compared with cmp_rev. 3/4 against 3/5 is 0.75
            // > 0.6, so the line reads 4<5, so 3/4 > 3/5, with the denominators colored by psp.
            if (type == 1) {
                ret_str.append("Если <span class=s3>числители</span> дробей <span class=s3>равны</span>, то <span class=s3>большая</span> - дробь с <span class=s3>меньшим занаменателем</span>.<br/>");
                ret_str.append("<table class=\"no_mp\"><tbody><tr><td><span class=s4>" + den1 + cmp_rev + den2 + "</span></td><td>, поэтому </td><td>" + print_fractions(2, new String[]{num1.toString(), num2.toString()}, new String[]{psp(den1.toString(), "4"), psp(den2.toString(), "4")}, new String[]{cmp_op}, null) + "</td></tr></tbody></table>");
            }
            // Same denominators: the numerators compare the same way as the fractions, so cmp_op
            // is used for both, as in 3<5, so 3/7 < 5/7.
            if (type == 2) {
                ret_str.append("Если <span class=s3>знаменатели</span> дробей <span class=s3>равны</span>, то <span class=s3>большая</span> - дробь с <span class=s3>большим числителем</span>.<br/>");
                ret_str.append("<table class=\"no_mp\"><tbody><tr><td><span class=s4>" + num1 + cmp_op + num2 + "</span></td><td>, поэтому </td><td>" + print_fractions(2, new String[]{psp(num1.toString(), "4"), psp(num2.toString(), "4")}, new String[]{den1.toString(), den2.toString()}, new String[]{cmp_op}, null) + "</td></tr></tbody></table>");
            }
            // Benchmark to 1: the first fraction is compared with 1 by cmp_op and the second by
            // cmp_rev, which holds because one lies below 1 and the other above. 3/4 against 5/4
            // prints 3/4 < 1 and 5/4 > 1, so 3/4 < 5/4. The "1" denominators make print_fractions
            // show the benchmark as a whole number.
            if (type == 3) {
                ret_str.append("Используй стратегию <span class=s3>сравниваем с 1</span>. Заметь, что одна из дробей <span class=s3>меньше 1</span>, а другая <span class=s3>больше 1</span>.<br/>");
                ret_str.append("<table class=\"no_mp\"><tbody><tr><td><span class=s4>" + print_fractions(2, new String[]{num1.toString(), "1"}, new String[]{den1.toString(), "1"}, new String[]{cmp_op}, null) + "</span></td><td> и </td><td><span class=s4>" + print_fractions(2, new String[]{num2.toString(), "1"}, new String[]{den2.toString(), "1"}, new String[]{cmp_rev}, null) + "</span></td><td> , поэтому </td><td><span class=s4><b>" + print_fractions(2, new String[]{num1.toString(), num2.toString()}, new String[]{den1.toString(), den2.toString()}, new String[]{cmp_op}, null) + "</b></span></td></tr></tbody></table>");
            }
            // Same layout with 1/2 as the middle value. 2/5 against 3/4 prints 2/5 < 1/2 and 3/4 >
            // 1/2, so 2/5 < 3/4.
            if (type == 4) {
                ret_str.append("Используй стратегию <span class=s3>сравниваем с 1/2</span>. Заметь, что одна из дробей <span class=s3>меньше 1/2</span>, а другая <span class=s3>больше 1/2</span>.<br/>");
                ret_str.append("<table class=\"no_mp\"><tbody><tr><td><span class=s4>" + print_fractions(2, new String[]{num1.toString(), "1"}, new String[]{den1.toString(), "2"}, new String[]{cmp_op}, null) + "</span></td><td> и </td><td><span class=s4>" + print_fractions(2, new String[]{num2.toString(), "1"}, new String[]{den2.toString(), "2"}, new String[]{cmp_rev}, null) + "</span></td><td> , поэтому </td><td><span class=s4><b>" + print_fractions(2, new String[]{num1.toString(), num2.toString()}, new String[]{den1.toString(), den2.toString()}, new String[]{cmp_op}, null) + "</b></span></td></tr></tbody></table>");
            }
            // The part each fraction lacks to reach 1 is den - num over den. 7/8 against 4/5 lacks
            // 1/8 and 1/5. Since 0.875 > 0.8, the else branch names 1/8 as smaller, and the
            // closing chain prints 1/8 < 1/5 with cmp_rev, so 7/8 > 4/5.
            if (type == 5) {
                ret_str.append("Используй стратегию <span class=s3>дополнения до 1</span>. Заметь, что одна из дробей <span class=s3>\"ближе\"</span> к <span class=s4><b>1</b></span> чем другая.<br/>");
                ret_str.append("<span class=s4><b>" + num1 + "/" + den1 + "</b></span> не хватает <span class=s5><b>"+(den1-num1)+"/"+den1+"</b></span> до <span class=s4><b>1</b></span> и <span class=s4><b>"+num2+"/"+den2+"</b></span> не хватает <span class=s5><b>"+(den2-num2) +"/"+den2+"</b></span> до <span class=s4><b>1</b></span>.<br/>");
                if ((double) num1/(double) den1 < (double) num2/(double) den2) {
                    ret_str.append("Дополнение <span class=s5><b>" + Integer.toString(den2 - num2) + "/" + den2 + "</b></span> <span class=s3>меньше</span>, поэтому <span class=s4><b>"+num2+"/"+den2+"</b></span> <span class=s3>\"ближе\"</span> к <span class=s4><b>1</b></span> и <span class=s3>больше</span> чем <span class=s4><b>"+num1+"/"+den1+"</b></span>.<br/>");
                } else {
                    ret_str.append("Дополнение <span class=s5><b>" + Integer.toString(den1 - num1) + "/" + den1 + "</b></span> <span class=s3>меньше</span>, поэтому <span class=s4><b>"+num1+"/"+den1+"</b></span> <span class=s3>\"ближе\"</span> к <span class=s4><b>1</b></span> и <span class=s3>больше</span> чем <span class=s4><b>"+num2+"/"+den2+"</b></span>.<br/>");
                }

                ret_str.append("<table class=\"no_mp\"><tbody><tr><td><span class=s5>" + print_fractions(2, new String[]{Integer.toString(den1 - num1), Integer.toString(den2 - num2)}, new String[]{den1.toString(), den2.toString()}, new String[]{cmp_rev}, null) + "</span></td><td> , поэтому </td><td><span class=s4>" + print_fractions(2, new String[]{num1.toString(), num2.toString()}, new String[]{den1.toString(), den2.toString()}, new String[]{cmp_op}, null) + "</span></td></tr></tbody></table>");
            }
            // The multiplier is the larger numerator divided by the smaller, using integer
            // division. 2/3 and 4/6 give m = 2, shown as 2 x 2 over 3 x 2 = 4/6. Equal numerators
            // go to the else branch with m = 1.
            if (type == 6) {
                ret_str.append("Дроби равны.");
                if (num1 < num2) {
                    Integer m = num2 / num1;
                    ret_str.append(print_fractions(2,
                            new String[]{"<span class=s4>" + num1.toString() + "</span> x " + m, "<span class=s4>" + num2 + "</span>"},
                            new String[]{"<span class=s4>" + den1.toString() + "</span> x " + m, "<span class=s4>" + den2 + "</span>"},
                            new String[]{"="},
                            null));
                } else {
                    Integer m = num1 / num2;
                    ret_str.append(print_fractions(2,
                            new String[]{"<span class=s4>" + num1.toString() + "</span>", "<span class=s4>" + num2 + "</span> x " + m},
                            new String[]{"<span class=s4>" + den1.toString() + "</span>", "<span class=s4>" + den2 + "</span> x " + m},
                            new String[]{"="},
                            null));
                }
            }
        } else {
            // The English types mirror the Russian ones above, with the same numbers and layout.
            if (type == 1) {
                ret_str.append("If the <span class=s3>numerators</span> are the <span class=s3>same</span>, the <span " +
                        "class=s3>larger</span> fraction is the one " +
                        "with the <span class=s3>smaller denominator</span>!<br/>");
                ret_str.append("<table class=\"no_mp\"><tbody><tr><td><span class=s4>" + den1 + cmp_rev + den2 + "</span></td><td>, so </td><td>" + print_fractions(2, new String[]{num1.toString(), num2.toString()}, new String[]{psp(den1.toString(), "4"), psp(den2.toString(), "4")}, new String[]{cmp_op}, null) + "</td></tr></tbody></table>");
            }
            if (type == 2) {
                ret_str.append("If the <span class=s3>denominators</span> are the <span class=s3>same</span>, the <span class=s3>larger</span> fraction is the one with the <span class=s3>greater numerator</span>!<br/>");
                ret_str.append("<table class=\"no_mp\"><tbody><tr><td><span class=s4>" + num1 + cmp_op + num2 + "</span></td><td>, so </td><td>" + print_fractions(2, new String[]{psp(num1.toString(), "4"), psp(num2.toString(), "4")}, new String[]{den1.toString(), den2.toString()}, new String[]{cmp_op}, null) + "</td></tr></tbody></table>");
            }
            if (type == 3) {
                ret_str.append("Use the <span class=s3>benchmarking to 1</span> strategy. Notice that one of the " +
                                "fractions is <span class=s3>less than 1</span>, and the other is <span class=s3>greater than 1</span>!<br/>");
                ret_str.append("<table class=\"no_mp\"><tbody><tr><td><span class=s4>" + print_fractions(2, new String[]{num1.toString(), "1"}, new String[]{den1.toString(), "1"}, new String[]{cmp_op}, null) + "</span></td><td> and </td><td><span class=s4>" + print_fractions(2, new String[]{num2.toString(), "1"}, new String[]{den2.toString(), "1"}, new String[]{cmp_rev}, null) + "</span></td><td> , then </td><td><span class=s4><b>" + print_fractions(2, new String[]{num1.toString(), num2.toString()}, new String[]{den1.toString(), den2.toString()}, new String[]{cmp_op}, null) + "</b></span></td></tr></tbody></table>");
            }
            if (type == 4) {
                ret_str.append("Use the <span class=s3>benchmarking to 1/2</span> strategy. Notice that one of the " +
                                "fractions is <span class=s3>less than 1/2</span>, and the other is <span class=s3>greater than 1/2</span>!<br/>");
                ret_str.append("<table class=\"no_mp\"><tbody><tr><td><span class=s4>" + print_fractions(2, new String[]{num1.toString(), "1"}, new String[]{den1.toString(), "2"}, new String[]{cmp_op}, null) + "</span></td><td> and </td><td><span class=s4>" + print_fractions(2, new String[]{num2.toString(), "1"}, new String[]{den2.toString(), "2"}, new String[]{cmp_rev}, null) + "</span></td><td> , then </td><td><span class=s4><b>" + print_fractions(2, new String[]{num1.toString(), num2.toString()}, new String[]{den1.toString(), den2.toString()}, new String[]{cmp_op}, null) + "</b></span></td></tr></tbody></table>");
            }
            if (type == 5) {
                ret_str.append("Use the <span class=s3>residual thinking</span> strategy. Notice that one of the fractions is <span class=s3>\"closer\"</span> to <span class=s4><b>1</b></span> then the other.<br/>");
                ret_str.append("<span class=s4><b>" + num1 + "/" + den1 + "</b></span> needs <span class=s5><b>"+(den1-num1)+"/"+den1+"</b></span> to make <span class=s4><b>1</b></span> and <span class=s4><b>"+num2+"/"+den2+"</b></span> needs <span class=s5><b>"+(den2-num2) +"/"+den2+"</b></span> to make <span class=s4><b>1</b></span>.<br/>");
                if ((double) num1/(double) den1 < (double) num2/(double) den2) {
                    ret_str.append("<span class=s5><b>" + Integer.toString(den2 - num2) + "/" + den2 + "</b></span> is <span class=s3>smaller</span>, so <span class=s4><b>"+num2+"/"+den2+"</b></span> is <span class=s3>\"closer\"</span> to <span class=s4><b>1</b></span> and <span class=s3>greater</span> than <span class=s4><b>"+num1+"/"+den1+"</b></span>.<br/>");
                } else {
                    ret_str.append("<span class=s5><b>" + Integer.toString(den1 - num1) + "/" + den1 + "</b></span> is <span class=s3>smaller</span>, so <span class=s4><b>"+num1+"/"+den1+"</b></span> is <span class=s3>\"closer\"</span> to <span class=s4><b>1</b></span> and <span class=s3>greater</span> than <span class=s4><b>"+num2+"/"+den2+"</b></span>.<br/>");
                }

                ret_str.append("<table class=\"no_mp\"><tbody><tr><td><span class=s5>" + print_fractions(2, new String[]{Integer.toString(den1 - num1), Integer.toString(den2 - num2)}, new String[]{den1.toString(), den2.toString()}, new String[]{cmp_rev}, null) + "</span></td><td> , so </td><td><span class=s4>" + print_fractions(2, new String[]{num1.toString(), num2.toString()}, new String[]{den1.toString(), den2.toString()}, new String[]{cmp_op}, null) + "</span></td></tr></tbody></table>");
            }
            if (type == 6) {
                ret_str.append("The fractions are equal.");
                if (num1 < num2) {
                    Integer m = num2 / num1;
                    ret_str.append(print_fractions(2,
                            new String[]{"<span class=s4>" + num1.toString() + "</span> x " + m, "<span class=s4>" + num2 + "</span>"},
                            new String[]{"<span class=s4>" + den1.toString() + "</span> x " + m, "<span class=s4>" + den2 + "</span>"},
                            new String[]{"="},
                            null));
                } else {
                    Integer m = num1 / num2;
                    ret_str.append(print_fractions(2,
                            new String[]{"<span class=s4>" + num1.toString() + "</span>", "<span class=s4>" + num2 + "</span> x " + m},
                            new String[]{"<span class=s4>" + den1.toString() + "</span>", "<span class=s4>" + den2 + "</span> x " + m},
                            new String[]{"="},
                            null));
                }
            }
        }
        return ret_str.toString();
    }

    /**
     * Explains comparing two fractions by giving them the same numerator (type 1) or the same
     * denominator (type 2), where one part is a whole multiple of the other. The bar picture draws
     * the scaled fraction with its multiplier. A six-column chain then shows the scaling, the
     * comparison with equal parts, and the final result.
     */
    private static String print_compare_makesame_fraction_explanation(RespondData rd, boolean floatLeft){
        StringBuilder ret_str = new StringBuilder();

        int type;
        int idx = rd.idx;

        Integer num1 = rd.num1;
        Integer num2 = rd.num2;
        Integer den1 = rd.den1;
        Integer den2 = rd.den2;


        type = idx & 15;

        // First compares the double values, then may override the result. The numerators are
        // scaled by 1000 and divided by their denominators using integer division; if the two
        // results match, cmp_op becomes "=". Example: 2/3 and 4/6 both give 666.
        String cmp_op = (double) num1/(double) den1 < (double) num2/(double) den2 ? "<" : ">";
                cmp_op = (num1 * 1000/den1 == num2 * 1000/den2) ? "=" : cmp_op;

        if (mRusLanguage) {
            if (type == 1) {
                // The fraction with the smaller numerator is scaled by m = larger / smaller.
                // Example, 2/5 against 6/13: m = 3, so the chain reads 2 x 3 over 5 x 3 = 6/15,
                // 6/15 < 6/13, so 2/5 < 6/13. The bold numerators mark the parts that are now
                // equal.
                if (num1 < num2) {
                    Integer m = num2 / num1;
                    ret_str.append(print_fraction_img(num1, den1, m, num2, den2, 1, floatLeft));
                    ret_str.append("<span class=s3>Приведение к общему числителю.</span><br/>");
                    ret_str.append("Заметь, что <span class=s4>" + num1 + "</span>x<span class=s1>" + m + "</span>=<span class=s5>" + num2 + "</span>. Умножь числитель и знаменатель на <span class=s1>" + m + "</span> чтобы получить одинаковые числители, затем сравни дроби.<br/>");
                    // print_fractions puts op[i] after column i, so the five operators fit between
                    // the six columns. The third and fourth columns are the pair with equal
                    // numerators, compared by cmp_op.
                    ret_str.append(print_fractions(6,
                            new String[]{
                                    "<span class=s4>" + num1.toString() + "</span> x <span class=s1>" + m + "</span>",
                                    "<span class=s5>" + Integer.toString(num1 * m) + "</span>",
                                    "<span class=s5><b>" + (num1 * m) + "</b></span>",
                                    "<span class=s2><b>" + num2 + "</b></span>",
                                    "<span class=s4>" + num1 + "</span>",
                                    "<span class=s2>" + num2 + "</span>"
                            },
                            new String[]{
                                    "<span class=s4>" + den1.toString() + "</span> x <span class=s1>" + m + "</span>",
                                    "<span class=s5>" + (den1 * m) + "</span>",
                                    "<span class=s5>" + Integer.toString(den1 * m) + "</span>",
                                    "<span class=s2>" + den2 + "</span>",
                                    "<span class=s4>" + den1 + "</span>",
                                    "<span class=s2>" + den2 + "</span>"
                            },
                            new String[]{"=", " , ", cmp_op, " , поэтому ", cmp_op},
                            null));
                } else {
                    // Here the second fraction is scaled. The compared pair still lists the first
                    // fraction's values on the left, so cmp_op still reads correctly from left to
                    // right.
                    Integer m = num1 / num2;
                    ret_str.append(print_fraction_img(num1, den1, 1, num2, den2, m, floatLeft));
                    ret_str.append("<span class=s3>Приведение к общему числителю.</span><br/>");
                    ret_str.append("Заметь, что <span class=s4>" + num2 + "</span>x<span class=s1>" + m + "</span>=<span class=s5>" + num1 + "</span>. Умножь числитель и знаменатель на <span class=s1>" + m + "</span> чтобы получить одинаковые числители, затем сравни дроби.<br/>");
                    ret_str.append(print_fractions(6,
                            new String[]{
                                    "<span class=s4>" + num2.toString() + "</span> x <span class=s1>" + m + "</span>",
                                    "<span class=s5>" + Integer.toString(num2 * m) + "</span>",
                                    "<span class=s2><b>" + num1 + "</b></span>",
                                    "<span class=s5><b>" + Integer.toString(num2 * m) + "</b></span>",
                                    "<span class=s2>" + num1 + "</span>",
                                    "<span class=s4>" + num2 + "</span>"
                            },
                            new String[]{
                                    "<span class=s4>" + den2.toString() + "</span> x <span class=s1>" + m + "</span>",
                                    "<span class=s5>" + Integer.toString(den2 * m) + "</span>",
                                    "<span class=s2>" + den1 + "</span>",
                                    "<span class=s5>" + Integer.toString(den2 * m) + "</span>",
                                    "<span class=s2>" + den1 + "</span>",
                                    "<span class=s4>" + den2 + "</span>"
                            },
                            new String[]{"=", " , ", cmp_op, " , поэтому ", cmp_op},
                            null));
                }
            }

            // Same denominators: 3/4 against 5/8 gives m = 2, so 3 x 2 over 4 x 2 = 6/8, 6/8 >
            // 5/8, so 3/4 > 5/8. This time the denominators are bold.
            if (type == 2) {
                if (den1 < den2) {
                    Integer m = den2 / den1;
                    ret_str.append(print_fraction_img(num1, den1, m, num2, den2, 1, floatLeft));
                    ret_str.append("<span class=s3>Приведение к общему знаменателю.</span><br/>Заметь, что <span class=s4>" + den1 + "</span>x<span class=s1>" + m + "</span>=<span class=s5>" + den2 + "</span>. Умножь числитель и знаменатель на <span class=s1>" + m + "</span> чтобы получить одинаковые знаменатели, затем сравни дроби.<br/>");
                    ret_str.append(print_fractions(6,
                            new String[]{
                                    "<span class=s4>" + num1 + "</span> x <span class=s1>" + m + "</span>",
                                    "<span class=s5>" + Integer.toString(num1 * m) + "</span>",
                                    "<span class=s5>" + Integer.toString(num1 * m) + "</span>",
                                    "<span class=s2>" + num2 + "</span>",
                                    "<span class=s4>" + num1 + "</span>",
                                    "<span class=s2>" + num2 + "</span>"
                            },
                            new String[]{
                                    "<span class=s4>" + den1 + "</span> x <span class=s1>" + m + "</span>",
                                    "<span class=s5>" + Integer.toString(den1 * m) + "</span>",
                                    "<span class=s5><b>" + Integer.toString(den1 * m) + "</b></span>",
                                    "<span class=s2><b>" + den2 + "</b></span>",
                                    "<span class=s4>" + den1 + "</span>",
                                    "<span class=s2>" + den2 + "</span>"
                            },
                            new String[]{"=", " , ", cmp_op, " , поэтому ", cmp_op},
                            null));
                } else {
                    // Reached when den1 >= den2. The second fraction is scaled by den1 / den2, and
                    // equal denominators give m = 1.
                    Integer m = den1 / den2;
                    ret_str.append(print_fraction_img(num1, den1, 1, num2, den2, m, floatLeft));
                    ret_str.append("<span class=s3>Приведение к общему знаменателю.</span><br/>Заметь, что <span class=s4>" + den2 + "</span>x<span class=s1>" + m + "</span>=<span class=s5>" + den1 + "</span>. Умножь числитель и знаменатель на <span class=s1>" + m + "</span> чтобы получить одинаковые знаменатели, затем сравни дроби.<br/>");
                    ret_str.append(print_fractions(6,
                            new String[]{
                                    "<span class=s4>" + num2 + "</span> x <span class=s1>" + m + "</span>",
                                    "<span class=s5>" + Integer.toString(num2 * m) + "</span>",
                                    "<span class=s2>" + num1 + "</span>",
                                    "<span class=s5>" + Integer.toString(num2 * m) + "</span>",
                                    "<span class=s2>" + num1 + "</span>",
                                    "<span class=s4>" + num2 + "</span>"
                            },
                            new String[]{
                                    "<span class=s4>" + den2 + "</span> x <span class=s1>" + m + "</span>",
                                    "<span class=s5>" + Integer.toString(den2 * m) + "</span>",
                                    "<span class=s2><b>" + den1 + "</b></span>",
                                    "<span class=s2><b>" + Integer.toString(den2 * m) + "</b></span>",
                                    "<span class=s2>" + den1 + "</span>",
                                    "<span class=s4>" + den2 + "</span>"
                            },
                            new String[]{"=", " , ", cmp_op, " , поэтому ", cmp_op},
                            null));
                }
            }
        } else {
            // The English types repeat the Russian layout, using " and " and " , so " as
            // connectors.
            if (type == 1) {

                if (num1 < num2) {
                    Integer m = num2 / num1;
                    ret_str.append(print_fraction_img(num1, den1, m, num2, den2, 1, floatLeft));
                    ret_str.append("<span class=s3>Make both of the numerators the same.</span><br/>");
                    ret_str.append("Notice that <span class=s4>" + num1 + "</span>x<span class=s1>" + m + "</span>=<span class=s5>" + num2 + "</span>. Multiply the numerator and denominator by <span class=s1>" + m + "</span> to make the numerators the same, " +
                            "and then compare the fractions.<br/>");
                    ret_str.append(print_fractions(6,
                            new String[]{
                                    "<span class=s4>" + num1 + "</span> x <span class=s1>" + m + "</span>",
                                    "<span class=s5>" + Integer.toString(num1 * m) + "</span>",
                                    "<span class=s5><b>" + (num1 * m) + "</b></span>",
                                    "<span class=s2><b>" + num2 + "</b></span>",
                                    "<span class=s4>" + num1 + "</span>",
                                    "<span class=s2>" + num2 + "</span>"
                            },
                            new String[]{
                                    "<span class=s4>" + den1.toString() + "</span> x <span class=s1>" + m + "</span>",
                                    "<span class=s5>" + (den1 * m) + "</span>",
                                    "<span class=s5>" + Integer.toString(den1 * m) + "</span>",
                                    "<span class=s2>" + den2 + "</span>",
                                    "<span class=s4>" + den1 + "</span>",
                                    "<span class=s2>" + den2 + "</span>"
                            },
                            new String[]{"=", " and ", cmp_op, " , so ", cmp_op},
                            null));
                } else {
                    Integer m = num1 / num2;
                    ret_str.append(print_fraction_img(num1, den1, 1, num2, den2, m, floatLeft));
                    ret_str.append("<span class=s3>Make both of the numerators the same.</span><br/>");
                    ret_str.append("Notice that <span class=s4>" + num2 + "</span>x<span class=s1>" + m + "</span>=<span class=s5>" + num1 + "</span>. Multiply the numerator and denominator by <span class=s1>" + m + "</span> to make the numerators the same, " +
                            "and then compare the fractions.<br/>");
                    ret_str.append(print_fractions(6,
                            new String[]{
                                    "<span class=s4>" + num2.toString() + "</span> x <span class=s1>" + m + "</span>",
                                    "<span class=s5>" + Integer.toString(num2 * m) + "</span>",
                                    "<span class=s2><b>" + num1 + "</b></span>",
                                    "<span class=s5><b>" + Integer.toString(num2 * m) + "</b></span>",
                                    "<span class=s2>" + num1 + "</span>",
                                    "<span class=s4>" + num2 + "</span>"
                            },
                            new String[]{
                                    "<span class=s4>" + den2.toString() + "</span> x <span class=s1>" + m + "</span>",
                                    "<span class=s5>" + Integer.toString(den2 * m) + "</span>",
                                    "<span class=s2>" + den1 + "</span>",
                                    "<span class=s5>" + Integer.toString(den2 * m) + "</span>",
                                    "<span class=s2>" + den1 + "</span>",
                                    "<span class=s4>" + den2 + "</span>"
                            },
                            new String[]{"=", " and ", cmp_op, " , so ", cmp_op},
                            null));
                }
            }

            if (type == 2) {

                if (den1 < den2) {
                    Integer m = den2 / den1;
                    ret_str.append(print_fraction_img(num1, den1, m, num2, den2, 1, floatLeft));
                    ret_str.append("<span class=s3>Make both of the denominators the same.</span><br/>");
                    ret_str.append("Notice that <span class=s4>" + den1 + "</span>x<span class=s1>" + m + "</span>=<span class=s5>" + den2 + "</span>. Multiply the numerator and denominator by <span class=s1>" + m + "</span> to make the denominators the same, " +
                            "and then compare the fractions.<br/>");
                    ret_str.append(print_fractions(6,
                            new String[]{
                                    "<span class=s4>" + num1 + "</span> x <span class=s1>" + m + "</span>",
                                    "<span class=s5>" + Integer.toString(num1 * m) + "</span>",
                                    "<span class=s5>" + Integer.toString(num1 * m) + "</span>",
                                    "<span class=s2>" + num2 + "</span>",
                                    "<span class=s4>" + num1 + "</span>",
                                    "<span class=s2>" + num2 + "</span>"
                            },
                            new String[]{
                                    "<span class=s4>" + den1 + "</span> x <span class=s1>" + m + "</span>",
                                    "<span class=s5>" + Integer.toString(den1 * m) + "</span>",
                                    "<span class=s5><b>" + Integer.toString(den1 * m) + "</b></span>",
                                    "<span class=s2><b>" + den2 + "</b></span>",
                                    "<span class=s4>" + den1 + "</span>",
                                    "<span class=s2>" + den2 + "</span>"
                            },
                            new String[]{"=", " and ", cmp_op, " , so ", cmp_op},
                            null));
                } else {
                    Integer m = den1 / den2;
                    ret_str.append(print_fraction_img(num1, den1, 1, num2, den2, m, floatLeft));
                    ret_str.append("<span class=s3>Make both of the denominators the same.</span><br/>");
                    ret_str.append("Notice that <span class=s4>" + den2 + "</span>x<span class=s1>" + m + "</span>=<span class=s5>" + den1 + "</span>. Multiply the numerator and denominator by <span class=s1>" + m + "</span> to make the denominators the same, " +
                            "and then compare the fractions.<br/>");
                    ret_str.append(print_fractions(6,
                            new String[]{
                                    "<span class=s4>" + num2 + "</span> x <span class=s1>" + m + "</span>",
                                    "<span class=s5>" + Integer.toString(num2 * m) + "</span>",
                                    "<span class=s2>" + num1 + "</span>",
                                    "<span class=s5>" + Integer.toString(num2 * m) + "</span>",
                                    "<span class=s2>" + num1 + "</span>",
                                    "<span class=s4>" + num2 + "</span>"
                            },
                            new String[]{
                                    "<span class=s4>" + den2 + "</span> x <span class=s1>" + m + "</span>",
                                    "<span class=s5>" + Integer.toString(den2 * m) + "</span>",
                                    "<span class=s2><b>" + den1 + "</b></span>",
                                    "<span class=s2><b>" + Integer.toString(den2 * m) + "</b></span>",
                                    "<span class=s2>" + den1 + "</span>",
                                    "<span class=s4>" + den2 + "</span>"
                            },
                            new String[]{"=", " and ", cmp_op, " , so ", cmp_op},
                            null));
                }
            }
        }
        return ret_str.toString();
    }

    /**
     * Width in digits of the wider part of a fraction: 12/7 gives 2.
     */
    private static int find_fr_len(Integer n, Integer d){
        return Math.max(n.toString().length(), d.toString().length());
    }

    /**
     * Draws two fractions as horizontal bars above a 0-to-1 scale. Each row has a label cell (the
     * number, the fraction, or the fraction with its scaled form) followed by d*m bar cells. An m1
     * or m2 above 1 splits every part into that many dashed sub-cells, so the scaled fraction
     * shows its finer parts. floatLeft only decides whether the outer table gets the fl_left
     * class.
     */
    private static String print_fraction_img(Integer n1, Integer d1, Integer m1, Integer n2, Integer d2, Integer m2, boolean floatLeft){
        StringBuilder ret_str = new StringBuilder();

        int  w1, w2, w;
        // l is the widest label in digits, used when no fraction is scaled.
        int l = Math.max(find_fr_len(n1,d1), find_fr_len(n2,d2));
        // A scaled label holds two fractions plus the bracket operators, so its width is both
        // digit widths plus 2: 2/5 scaled by 3 gives 1 + 2 + 2 = 5. w2 starts from w1 and is
        // replaced only when m2 > 1, and w uses w2. With w2 = 5 the column is 5.3 * 20 + 0.5,
        // truncated to 106 px; with no scaling and l = 2 it is 46 px.
        w1 = l; if (m1 > 1) w1 = find_fr_len(n1,d1) + find_fr_len(n1*m1, d1*m1) + 2;
        w2 = w1; if (m2 > 1) w2 = find_fr_len(n2,d2) + find_fr_len(n2*m2, d2*m2) + 2;

        // width of the label column and of one cell in each bar
        w = (int)((w2+0.3)*mExplFontW+0.5);
        // Pixels per bar cell from a 200 px budget, using integer division: denominator 5 scaled
        // by 3 gives 200 / 15 = 13. d*m must be non-zero, and more than 200 cells gives a width of
        // 0.
        int s1 = 200/(d1*m1);
        int s2 = 200/(d2*m2);

        // The outer table has two rows of bars plus the scale row. Each bar row is its own
        // collapsed table, so the two rows can have different cell counts.
        ret_str.append("<table class=\""+(!floatLeft ? "colltbl fl_left" : "colltbl")+"\" style=\"margin-right: "+Integer.toString(mExplFontW)+"px\"><tbody><tr><td><table class=colltbl><tbody><tr><td style=\"width: "+ Integer.toString(w)+"px\">");
        // A denominator of 1 draws a whole number in large type instead of a fraction.
        if (d1 == 1) {
            ret_str.append("<span style=\"font-size:160%\">"+n1+"</span>");
        }
        else if (m1 == 1) {
            if (m2 == 1 ) {
                ret_str.append(print_fraction(n1.toString(), d1.toString()));
            }
            else {
                ret_str.append(print_fraction("<span class=s2>"+n1+"</span>", "<span class=s2>"+d1+"</span>"));
            }
        }
        else {
            ret_str.append(print_fractions(2,
                    new String[]{"<span class=s4>" + n1 + "</span>", "<span class=s5>" + n1 * m1 + "</span>"},
                    new String[]{"<span class=s4>" + d1 + "</span>", "<span class=s5>" + d1 * m1 + "</span>"},
                    new String[]{"(", ")"},
                    null));
        }
        ret_str.append("</td>");
        int i;
        // i counts whole parts and carries across the three loops, so the segments follow one
        // another; j is the sub-cell within a part. For 3/5 unscaled, cells 0 to 2 are frdt_1 and
        // cells 3 to 4 are frdt_0. For 7/5, cells 0 to 4 are frdt_1, the middle loop is skipped,
        // and cells 5 and 6 are frdt_e, drawn past the end of the unit.
        for (i = 0; i < Math.min(n1, d1); ++i) {
            for (int j = 0; j < m1; ++j){
                String cls = calc_class(j, m1);
                ret_str.append("<td class=\"frdt_1 "+cls+"\" style=\"width: "+Integer.toString(calc_w2(i,j,m1,s1))+"px\"></td>");
            }
        }
        for (; i < d1; ++i) {
            for (int j = 0; j < m1; ++j){
                String cls = calc_class(j, m1);
                ret_str.append("<td class=\"frdt_0 "+cls+"\" style=\"width: "+Integer.toString(calc_w2(i,j,m1,s1))+"px\"></td>");
            }
        }
        for (; i < Math.max(n1, d1); ++i) {
            for (int j = 0; j < m1; ++j) {
                String cls = calc_class(j, m1);
                ret_str.append("<td class=\"frdt_e "+cls+"\" style=\"width: "+Integer.toString(calc_w2(i,j,m1,s1))+"px\"></td>");
            }
        }
        ret_str.append("</tr></tbody></table>");
        ret_str.append("</td></tr><tr><td>");

        // The second row repeats the first with n2, d2, m2 and s2; the loop header resets i.
        ret_str.append("<table  class=colltbl><tbody><tr>")
                .append("<td style=\"width: "+ Integer.toString(w)+"px\">");
        if (d2 == 1) {
            ret_str.append("<span style=\"font-size:160%\">"+n2+"</span>");
        }
        else if (m2 == 1) {
            if (m1 == 1) {
                ret_str.append(print_fraction(n2.toString(), d2.toString()));
            } else {
                ret_str.append(print_fraction("<span class=s2>" + n2 + "</span>", "<span class=s2>" + d2 + "</span>"));
            }
        }
        else {
            ret_str.append(print_fractions(2,
                    new String[]{"<span class=s4>" + n2 + "</span>", "<span class=s5>" + n2 * m2 + "</span>"},
                    new String[]{"<span class=s4>" + d2 + "</span>", "<span class=s5>" + d2 * m2 + "</span>"},
                    new String[]{"(", ")"},
                    null));
        }
        ret_str.append("</td>");
        for (i = 0; i < Math.min(n2, d2); ++i) {
            for (int j = 0; j < m2; ++j){
                String cls = calc_class(j, m2);
                ret_str.append("<td class=\"frdt_1 "+cls+"\" style=\"width: "+Integer.toString(calc_w2(i,j,m2,s2))+"px\"></td>");
            }
        }
        for (; i < d2; ++i) {
            for (int j = 0; j < m2; ++j){
                String cls = calc_class(j, m2);
                ret_str.append("<td class=\"frdt_0 "+cls+"\" style=\"width: "+Integer.toString(calc_w2(i,j,m2,s2))+"px\"></td>");
            }
        }
        for (; i < Math.max(n2, d2); ++i) {
            for (int j = 0; j < m2; ++j) {
                String cls = calc_class(j, m2);
                ret_str.append("<td class=\"frdt_e "+cls+"\" style=\"width: "+Integer.toString(calc_w2(i,j,m2,s2))+"px\"></td>");
            }
        }
        ret_str.append("</tr></tbody></table>");
        // Closing row: a spacer the width of the label, then two 98 px cells whose borders draw a
        // ruler. The 0 and 1 labels are shifted outward by half of mExplFontW so they sit on the
        // ends.
        ret_str.append("</td></tr><tr><td>")
                .append("<table class=colltbl><tbody><tr><td style=\"width: " + Integer.toString(w) + "px\">")
                .append("<td class=no_mp style=\"width: 98px; height: 3px;  border-top: 2px solid black; border-left: 2px solid black\"></td><td class=no_mp style=\"width: 98px; height: 3px;  border-top: 2px solid black; border-left: 2px solid black; border-right: 2px solid black\"></td>")
                .append("</tr><tr><td></td><td style=\"text-align: left\"><span style=\"position: relative; right: " + Integer.toString(mExplFontW / 2) + "px\">0</span></td><td style=\"text-align: right\"><span style=\"position: relative; left: " + Integer.toString(mExplFontW / 2) + "px\">1</span></td></tr></tbody></table>")
                .append("</td></tr></tbody></table>");

        return ret_str.toString();
    }

    /**
     * Explains adding or subtracting two fractions by rewriting them over the common denominator
     * rd.den12s. Numerators go into v1, denominators into v2 and operators into op, one column at
     * a time, and one print_fractions call draws the whole chain. The easy kind explains one of
     * five special rewrites, picked by the low four bits of rd.idx; every other case explains the
     * least common multiple.
     */
    private static String print_addsub_fraction_explanation(RespondData rd)
    {
        // Multipliers that bring each denominator to den12s, found by integer division. 1/4 + 1/6
        // with den12s 12 gives den1k = 3 and den2k = 2, so num1m = 3 and num2m = 2.
        Integer den1k  =  rd.den12s / rd.den1;
        Integer den2k  =  rd.den12s / rd.den2;
        // When one operand is 1/2 and the other already has denominator den12s, the larger
        // multiplier belongs to 1/2. 1/2 + 3/8 gives 8 / 2 = 4 against 1, so halfNum is 4 and 1/2
        // becomes 4/8.
        Integer halfNum = Math.max(den1k, den2k);
        Integer den12s   =  rd.den12s;
        Integer num1   =  rd.num1;
        Integer num2   =  rd.num2;
        Integer den1   =  rd.den1;
        Integer den2   =  rd.den2;
        Integer res    =  rd.numRes;

        Integer num1m = num1 * den1k;
        Integer num2m = num2 * den2k;

        StringBuilder ret_str = new StringBuilder();
        int type = rd.idx & 15;
        // The chain begins with the task itself, num1/den1 sop num2/den2 =. Each later step adds
        // one column to both lists and adds operators to op.
        ArrayList<String> v1 = new ArrayList<>(), v2 = new ArrayList<>(), op = new ArrayList<>();

        v1.add(psp(num1.toString(),"1"));
        v1.add(psp(num2.toString(), "2"));
        v2.add(psp(den1.toString(),"1"));
        v2.add(psp(den2.toString(), "2"));
        op.add(rd.sop);
        op.add("=");

        // This equality test is exact, unlike the bit tests in BuildBody. DATA_TYPE_FRACT_ADD_SUBSTR_LCM,
        // or DATA_TYPE_FRACT_ADD_SUBSTR_EASY together with any other bit, takes the least common
        // multiple path below.
        if (rd.id == Utils.DATA_TYPE_FRACT_ADD_SUBSTR_EASY) {
            // The easy kind opens with a shared sentence, and each type below finishes it with its
            // own rewrite.
            ret_str.append(printLangStr("Make the denominators the same", "Приведите к дроби общему знаменателю"));

            // One operand is the whole number 1, recognised by num1 == 1 with den1 == 1, and it is
            // rewritten as den12s/den12s. For 1 - 3/5 with den12s 5, the added columns are 5/5 and
            // 3/5. num1 and den1 are unboxed for ==, so values are compared.
            if (type == 1) {
                if (num1 == 1 && den1 == 1) {
                    if (mRusLanguage) {
                        ret_str.append(" заменив <span class=s1>1</span> на <span class=s3>" + den12s + "/" + den12s + "</span> и оставив <span class=s2>" + num2 + "/" + den2 + "</span> как есть");
                    } else {
                        ret_str.append(" by changing <span class=s1>1</span> to <span class=s3>" + den12s + "/" + den12s + "</span> and leaving <span class=s2>" + num2 + "/" + den2 + "</span> as it is");
                    }
                    v1.add(psp(den12s.toString(), "1"));
                    v1.add(psp(num2.toString(), "2"));
                    v2.add(psp(den12s.toString(), "1"));
                    v2.add(psp(den2.toString(), "2"));
                }
                else {
                    if (mRusLanguage) {
                        ret_str.append(" оставив <span class=s1>" + num1 + "/" + den1 + "</span> как есть и заменв <span class=s2>1</span> на <span class=s3>" + den12s + "/" + den12s + "</span>");
                    } else {
                        ret_str.append(" by leaving <span class=s1>" + num1 + "/" + den1 + "</span> as it is and changing <span class=s2>1</span> to <span class=s3>" + den12s + "/" + den12s + "</span>");
                    }
                    v1.add(psp(num1.toString(), "1"));
                    v1.add(psp(den12s.toString(), "2"));
                    v2.add(psp(den1.toString(), "1"));
                    v2.add(psp(den12s.toString(), "2"));
                }
            }

            // Types 2 and 3 both handle an operand of 1/2, which is replaced by halfNum over
            // den12s.
            if (type == 2 || type == 3) {
                if (num1 == 1 && den1 == 2) {
                    if (mRusLanguage) {
                        ret_str.append(" заменив <span class=s1>1/2</span> на <span class=s3>" + halfNum + "/" + den12s + "</span> и оставив <span class=s2>" + num2 + "/" + den2 + "</span> как есть");
                    } else {
                        ret_str.append(" by changing <span class=s1>1/2</span> to <span class=s3>" + halfNum + "/" + den12s + "</span> and leaving <span class=s2>" + num2 + "/" + den2 + "</span> as it is");
                    }
                    v1.add(psp(halfNum.toString(), "1"));
                    v1.add(psp(num2.toString(), "2"));
                    v2.add(psp(den12s.toString(), "1"));
                    v2.add(psp(den2.toString(), "2"));
                }
                else {
                    if (mRusLanguage) {
                        ret_str.append(" оставив <span class=s1>" + num1 + "/" + den1 + "</span> как есть и заменив <span class=s2>1/2</span> на <span class=s3>" + halfNum + "/" + den12s + "</span>");
                    } else {
                        ret_str.append(" by leaving <span class=s1>" + num1 + "/" + den1 + "</span> as it is and changing <span class=s2>1/2</span> to <span class=s3>" + halfNum + "/" + den12s + "</span>");
                    }
                    v1.add(psp(num1.toString(), "1"));
                    v1.add(psp(halfNum.toString(), "2"));
                    v2.add(psp(den1.toString(), "1"));
                    v2.add(psp(den12s.toString(), "2"));
                }
            }
            // den1k is an Integer compared with a double, so the test is numeric and true from 2
            // upward. The first fraction is scaled when its multiplier is above 1; otherwise the
            // second is. Two columns are added here, the multiplication and then both fractions
            // over den12s, so one more sop and = are needed than in types 1 to 3.
            if (type == 4 || type == 5) {
                if (den1k > 1.1) {
                    if (mRusLanguage) {
                        ret_str.append(" заменив <span class=s1>"+num1+"/"+den1+"</span> на <span class=s1>"+num1m+"/"+den12s+"</span>");
                    } else {
                        ret_str.append(" by changing <span class=s1>"+num1+"/"+den1+"</span> to <span class=s1>" + num1m + "/" + den12s + "</span>");
                    }
                    v1.add(psp(num1.toString(), "1")+"x"+den1k);
                    v1.add(psp(num2.toString(), "2"));
                    v1.add(psp(num1m.toString(),"1"));
                    v1.add(psp(num2m.toString(),"2"));
                    v2.add(psp(den1.toString(), "1")+"x"+den1k);
                    v2.add(psp(den2.toString(), "2"));
                    v2.add(psp(den12s.toString(),"1"));
                    v2.add(psp(den12s.toString(),"2"));
                }
                else {
                    if (mRusLanguage) {
                        ret_str.append(" заменив <span class=s2>" + num2 + "/" + den2 + "</span> на <span class=s2>" + num2m + "/" + den12s + "</span>");
                    } else {
                        ret_str.append(" by changing <span class=s2>" + num2 + "/" + den2 + "</span> to <span class=s2>" + num2m + "/" + den12s + "</span>");
                    }
                    v1.add(psp(num1.toString(), "1"));
                    v1.add(psp(num2.toString(), "2")+"x"+den2k);
                    v1.add(psp(num1m.toString(), "1"));
                    v1.add(psp(num2m.toString(), "2"));
                    v2.add(psp(den1.toString(), "1"));
                    v2.add(psp(den2.toString(), "2")+"x"+den2k);
                    v2.add(psp(den12s.toString(), "1"));
                    v2.add(psp(den12s.toString(), "2"));
                }
                op.add(rd.sop);
                op.add("=");
            }

        }
        else {
            // The general path names den12s as the least common multiple of den1 and den2. A
            // fraction whose numerator stays the same (multiplier 1) is kept as is; the other gets
            // a column showing its multiplication.
            if (mRusLanguage) {
                ret_str.append("Наименьшее Общее Кратное для <span class=s1>"+den1+"</span> и <span class=s2>"+den2+"</span> это <span class=s3>"+den12s+"</span>.<br/>");
                ret_str.append("Приведите дроби к общему знаменателю ");
            } else {
                ret_str.append("The least common multiple of denominators <span class=s1>" + den1 + "</span> and <span class=s2>" + den2 + "</span> is <span class=s3>" + den12s + "</span>.<br/>Make the denominators the same by ");
            }
            // Equality means den1k is 1 (for a non-zero num1), so the first fraction already has
            // the common denominator.
            if (num1.equals(num1m)) {
                if (mRusLanguage) {
                    ret_str.append("оставив <span class=s1>"+num1+"/"+den1+"</span> как есть и ");
                } else {
                    ret_str.append("leaving <span class=s1>"+num1+"/"+den1+"</span> as it is and ");
                }
                v1.add(psp(num1.toString(),"1"));
                v2.add(psp(den1.toString(),"1"));
            }
            else {
                if (mRusLanguage) {
                    ret_str.append("заменив <span class=s1>"+num1+"/"+den1+"</span> на <span class=s1>" + num1m + "/" + den12s + "</span> и ");
                } else {
                    ret_str.append("changing <span class=s1>"+num1+"/"+den1+"</span> to <span class=s1>" + num1m + "/" + den12s + "</span> and ");
                }
                v1.add(psp(num1.toString(), "1")+"x"+den1k);
                v2.add(psp(den1.toString(), "1")+"x"+den1k);
            }
            if (num2.equals(num2m)) {
                if (mRusLanguage) {
                    ret_str.append("оставив <span class=s2>"+num2+"/"+den2+"</span> как есть и ");
                } else {
                    ret_str.append("leaving <span class=s2>" + num2 + "/" + den2 + "</span> as it is and ");
                }
                v1.add(psp(num2.toString(),"2"));
                v2.add(psp(den2.toString(),"2"));
            }
            else {
                if (mRusLanguage) {
                    ret_str.append("заменив <span class=s2>"+num2+"/"+den2+"</span> на <span class=s2>" + num2m + "/" + den12s + "</span>");
                } else {
                    ret_str.append("changing <span class=s2>" + num2 + "/" + den2 + "</span> to <span class=s2>" + num2m + "/" + den12s + "</span>");
                }
                v1.add(psp(num2.toString(),"2")+"x"+den2k);
                v2.add(psp(den2.toString(),"2")+"x"+den2k);
            }
            // Both fractions over den12s follow, so 1/4 + 1/6 reads 1/4 + 1/6 = 1x3/4x3 + 1x2/6x2
            // = 3/12 + 2/12.
            v1.add(psp(num1m.toString(),"1"));
            v1.add(psp(num2m.toString(),"2"));
            v2.add(psp(den12s.toString(),"1"));
            v2.add(psp(den12s.toString(), "2"));
            op.add(rd.sop);
            op.add("=");
        }
        // Operators for the column just added and for the combined-numerator column below. In the
        // general path this gives eight columns and seven operators, one between each pair.
        op.add(rd.sop);
        op.add("=");
        ret_str.append(".<br/>")
                .append((rd.isPlusOperation() ? printLangStr("Now add","Сложите") : printLangStr("Now subtract","Вычтите")) + printLangStr(" the numerators and put the answer over the same denominator.<br/>"," числители и запишите результат над общим знаменателем.<br/>"));
        // Adds the combined numerator, as in 3+2 over 12, then rd.numRes over den12s, both colored
        // s3. The result comes from rd, not from adding here.
        v1.add(psp(num1m.toString(), "1")+rd.sop+psp(num2m.toString(),"2"));
        v1.add(psp(res.toString(),"3"));
        v2.add(psp(den12s.toString(),"3"));
        v2.add(psp(den12s.toString(), "3"));
        op.add("=");
        // The arrays are sized from the lists. v2 grows in step with v1 in each path above, so
        // both have v1.size() entries.
        ret_str.append(print_fractions(v1.size(), v1.toArray(new String[v1.size()]), v2.toArray(new String[v2.size()]), op.toArray(new String[op.size()]), null));

        return ret_str.toString();
    }

    /**
     * color is the suffix of one of the s classes from the header, so "3" gives class s3.
     */
    private static String psp(String s, String color) {
        return "<span class=s"+color+">"+s+"</span>";
    }

    /**
     * Explains the least common multiple or greatest common factor of two or three numbers by
     * writing each as a product of colored factors. rd.sn is the factor common to all; rd.a, rd.b
     * and rd.c are each number divided by it; rd.ab and rd.bc are factors shared by one pair only;
     * an rd.c of 0 means there are only two numbers. Bit 0x100 of rd.op prints the multiple, bit
     * 0x200 the common factor, and both may be printed.
     */
    private static String print_lcm_gcf_explanation(RespondData rd)
    {
        // a, b and c become the original numbers again, because the code prints gcf*rd.a as the
        // number itself. Dividing by gcf below returns them to rd.a, rd.b and rd.c.
        Integer gcf = rd.sn;
        Integer a = rd.a*rd.sn;
        Integer b = rd.b*rd.sn;
        Integer c = rd.c*rd.sn;
        Integer ab = rd.ab;
        Integer bc = rd.bc;

        String gcf_str1, gcf_times, s1, s2, s3, s4, s5, s6, s7, s8;
        String str_fact = "";

        // With a gcf of 0 the common-factor strings stay empty, and every product starts from the
        // remaining factors.
        if (gcf > 0) {
            gcf_str1 = "<span class=s1>"+gcf+"</span>";
            gcf_times = gcf_str1+" x ";
            a /= gcf;
            b /= gcf;
            c /= gcf;
        } else {
            gcf_str1 = "";
            gcf_times = "";
        }
        // factors left after taking out the common one
        s1 = a > 1 ? "<span class=s4>"+a+"</span> x " : "";
        s2 = b > 1 ? "<span class=s5>"+b+"</span> x " : "";
        s3 = c > 1 ? "<span class=s6>"+c+"</span> x " : "";

        // factors shared only by a and b, or only by b and c
        if (ab > 1) {
            // Removing the pair factor leaves in a and b only their own factors, which feed the s6
            // and s7 pieces below.
            s4 = "<span class=s2>"+ab+"</span> x ";
            a /= ab;
            b /= ab;
        } else {
            s4 = "";
        }
        if (bc > 1) {
            s5 = "<span class=s3>"+bc+"</span> x ";
            b /= bc;
            c /= bc;
        } else {
            s5 = "";
        }
        // b and c are ints, so > 1.1 is the same test as > 1. Each piece ends with " x ".
        s6 = a > 1 ? "<span class=s4>"+a+"</span> x " : "";
        s7 = b > 1.1 ? "<span class=s5>"+b+"</span> x " : "";
        s8 = c > 1.1 ? "<span class=s6>"+c+"</span> x " : "";

        StringBuilder ret_str = new StringBuilder();
        String str;

        if ((rd.op & 0x100) != 0) {

            // Each product line drops its trailing " x " with substring(length - 3). Example, 12
            // and 18 with sn 6, rd.a 2, rd.b 3 and no pair factors: 12 = 6 x 2 and 18 = 6 x 3.
            str = Integer.toString(gcf*rd.a)+" = "+gcf_times+s4+s6;
            ret_str.append(str.substring(0,str.length()-3)+"<br />");
            str = Integer.toString(gcf*rd.b)+" = "+gcf_times+s4+s5+s7;
            ret_str.append(str.substring(0,str.length()-3)+"<br />");
            // A third line is added only when there is a third number.
            if (rd.c > 0) {
                str = Integer.toString(gcf*rd.c)+" = "+gcf_times+s5+s8;
                ret_str.append(str.substring(0,str.length()-3)+"<br />");
            }

            // Each remaining cofactor above 1 adds a span of 25 characters for a single digit. One
            // cofactor of up to five digits stays at 30 characters or fewer, so the sentence
            // calling the cofactors coprime needs at least two of them; substring drops the final
            // ", ".
            String str_cop = a > 1 ? "<span class=s4>"+a+"</span>, " : "";
            if (b > 1)
                str_cop += "<span class=s5>"+b+"</span>, ";
            if (c > 1)
                str_cop += "<span class=s6>"+c+"</span>, ";

            if (str_cop.length() > 30)
                ret_str.append(str_cop.substring(0,str_cop.length()-2) + printLangStr(" are coprime numbers because they don't have any common factors other than 1!", "  взаимно простые числа потому, что они не имеют общих делителей, кроме 1!") + "<br />");

            ret_str.append("<br />");
            // The task label from rd comes first, then the product of every factor piece, then the
            // answer from rd. For 12 and 18 the product 6 x 2 x 3 is followed by = 36.
            str = rd.calcLCMGCF_task(true, mRusLanguage)+" "+gcf_times+s4+s5+s6+s7+s8;
            ret_str.append(str.substring(0, str.length()-3)+" = "+Integer.toString(rd.answer));
        }

        if ((rd.op & 0x200) != 0) {
            // A common factor above 1 lists each number as gcf times its cofactor, then names gcf
            // as the answer.
            if (gcf > 1) {
                str = Integer.toString(gcf*rd.a)+" = "+gcf_times+s1;
                ret_str.append(str.substring(0,str.length()-3)+"<br />");
                str = Integer.toString(gcf*rd.b)+" = "+gcf_times+s2;
                ret_str.append(str.substring(0,str.length()-3)+"<br />");
                if (rd.c > 0){
                    str = Integer.toString(gcf*rd.c)+" = "+gcf_times+s3;
                    ret_str.append(str.substring(0,str.length()-3)+"<br />");
                }

                if (rd.a > 1)
                    str_fact = "<span class=s4>"+Integer.toString(rd.a)+"</span>, ";
                if (rd.b > 1.1)
                    str_fact += "<span class=s5>"+Integer.toString(rd.b)+"</span>, ";
                if (rd.c > 1.1)
                    str_fact += "<span class=s6>"+Integer.toString(rd.c)+"</span>, ";
                ret_str.append("<br />");
                if (!mRusLanguage) {
                    ret_str.append("There common factor is " + gcf_str1 + ", so the " + rd.calcLCMGCF_task(false, mRusLanguage) + " is " + gcf_str1);
                } else {
                    ret_str.append("Общие множители: " + gcf_str1 + ", поэтому " + rd.calcLCMGCF_task(false, mRusLanguage) + " равно " + gcf_str1);
                }

            } else {
                str = printLangStr("Numbers ", "Числа ");
                if (rd.a > 0)
                    str += "<span class=s4>"+Integer.toString(rd.a)+"</span>, ";
                if (rd.b > 0)
                    str += "<span class=s5>"+Integer.toString(rd.b)+"</span>, ";
                if (rd.c > 0)
                    str += "<span class=s6>"+Integer.toString(rd.c)+"</span>, ";
                ret_str.append(str.substring(0,str.length()-2) + printLangStr(" don't have common dividers greater than 1.", " не имеют общих делителей больше 1."));
                ret_str.append("<br />");
            }
        }

        return ret_str.toString();
    }

    /**
     * Lays out sz columns in one table row. A column whose denominator is "1" becomes a whole
     * number in large type; the others become stacked fractions. op[i] follows column i while i <
     * op.length, so sz columns need sz - 1 operators to fill the gaps. The opening table tag is
     * prepended last because, with a view, its style depends on the width measured in the loop.
     */
    static String print_fractions(int sz,  String[] v1, String[] v2, String[] op, WebView wv)
    {
        double dx = 0;

        StringBuilder ret_str = new StringBuilder();

        ret_str.append("<tbody><tr>");
        for (int i = 0; i < sz; ++i){

            double nL;

            // A denominator counts as 1 when it is exactly "1" or contains ">1<", which is a 1
            // wrapped in markup such as a psp span. The indexOf(...) > 0 test skips a match at
            // position 0, which a wrapped value cannot have.
            if (v2[i].equals("1") || v2[i].indexOf(">1<") > 0) {
                // Lengths are of the raw strings, markup included. A plain one-character value
                // gets 180% type and a width of 2.1 units; longer ones get 120% and 1.5 units per
                // character, so "12" counts as 3.0.
                if (v1[i].length() > 1) {
                    ret_str.append("<td><span style=\"font-size:120%\">" + v1[i] + "</span></td>");
                    nL = 1.5*v1[i].length();
                } else {
                    ret_str.append("<td><span style=\"font-size:180%\">" + v1[i] + "</span></td>");
                    nL = 2.1*v1[i].length();
                }
            }
            else {
                ret_str.append("<td>" + print_fraction(v1[i], v2[i]) + "</td>");
                // A fraction counts the wider of its two parts, in characters.
                nL = Math.max( v1[i].length(), v2[i].length() );
            }
            dx += nL;

            // Columns at or beyond op.length get no operator, so the last column stands alone.
            if (i >= op.length) continue;

            ret_str.append("<td valign=\"middle\"><span id=comps style=\"font-size:150%\">" + op[i] + "</span></td>");
            dx += 2.1*op[i].length();

        }

        ret_str.append("</tr></tbody></table>");

        // Every call in this class passes null and takes this branch, which uses the no_mp class
        // and no measured sizing.
        if (wv == null) return "<table class=\"no_mp\">" + ret_str.toString();

        HashMap<String, String> dim;
        // Starts the font at the view height divided by 2.5.
        dim = calc_font_sz_pt(wv, dx, 2.5);


        // Font size and left margin in points, which center the row horizontally in the view.
        return "<table style=\"font-size: "+dim.get("fh")+"pt; margin-left: "+dim.get("dx")+"pt\">"+ret_str.toString();
    }

    /**
     * Two one-cell rows: the numerator cell and the denominator cell, whose top border (den_dt)
     * draws the fraction bar.
     */
    private static String print_fraction(String n, String d){
        return "<table class=\"fr_tb fl_left\"><tbody><tr><td class=num_dt>" + n + "</td></tr><tr><td class=den_dt>"+d+"</td></tr></tbody></table>";
    }

    /**
     * Fits a row of about all_l character units into the view. It starts with a font height of the
     * view height / x2y and shrinks it until all_l characters fit the width. It returns sizes and
     * offsets in points as strings keyed fh, fw, dx, dy, W and H; only fh and dx are read in this
     * class.
     */
    private static HashMap<String, String> calc_font_sz_pt(View wv, double all_l, double x2y) {

        HashMap<String, String> ret_hs = new HashMap<>();
        // Pixels per point: displayDpi pixels per inch divided by 72 points per inch.
        double dpi = (double) msbStatus.displayDpi / 72;

        double H0 = wv.getHeight();
        double W = wv.getWidth();

        double H = H0 / x2y;
        double fhpt = H;

        // shrink the font until the whole line fits into the view width
        do {
            // Character width is taken as the height / fontX2Y, truncated. The loop stops once
            // all_l <= W / fW; otherwise it lowers the height by a tenth, or by at least 1.
            // Example: W 600 and a start of 100 give widths 83, 75, 67 and 60, fitting 7.2, 8.0,
            // 9.0 and 10.0 characters, so with all_l 10 it stops at height 72.9. An fW of 0 makes
            // W / fW infinite, or NaN for a zero width; both fail the test, so the loop always
            // ends.
            int fH = (int) (fhpt / fontX2Y);
            double fW = fH;
            if (!(all_l > W / fW)) break;
            double dh = fhpt / 10.0;
            if (dh < 1.0) dh = 1.0;
            fhpt -= dh;
        } while (true);

        int fH = (int) (fhpt / fontX2Y);
        double fW = fH;

        // fh and fw are the font height and character width, in points.
        ret_hs.put("fh", Integer.toString((int) (fhpt / dpi)));
        ret_hs.put("fw", Integer.toString((int) (fW / dpi)));

        W = fW * all_l;
        H = fhpt;

        // dx centers the row: the width left over after fW * all_l pixels, halved and converted to
        // points. dy does the same vertically for a height of fhpt * x2y.
        ret_hs.put("dx", Integer.toString((int) ((wv.getWidth() - W) / 2.0 / dpi)));
        ret_hs.put("dy", Integer.toString((int) ((wv.getHeight() - H * x2y) / 2.0 / dpi)));

        ret_hs.put("W", Integer.toString((int) (W / dpi)));
        ret_hs.put("H", Integer.toString((int) (fW * x2y / dpi)));

        return ret_hs;
    }

    /**
     * Shows one equation linking a fraction to its decimal value, where m1 / m2 is computed in
     * double. An rd.op of 8 puts the fraction first; any other value puts the decimal first. The
     * "1" denominator makes print_fractions show the decimal as a plain number; for 3 and 4, val
     * is 0.75.
     */
    private static String print_fract2decimals_explanation(RespondData rd)
    {
        double     val = (double) rd.m1 / (double) rd.m2;

        String answ_str = rd.op == 8 ?
                print_fractions(2, new String[]{Integer.toString(rd.m1), Utils.double2Str(val)}, new String[]{Integer.toString(rd.m2), "1"}, new String[]{"="}, null) :
                print_fractions(2, new String[]{Utils.double2Str(val), Integer.toString(rd.m1)}, new String[]{"1", Integer.toString(rd.m2)}, new String[]{"="}, null) ;

        // Three cells: the label, an empty spacer, and the equation.
        return "<table><tbody><tr><td>"+printLangStr("Just memorize the fact: ", "Просто запомни: ") + "</td><td></td><td>" + answ_str + "</td></tr></tbody></table>";
    }

    /**
     * Explains decimal arithmetic on the strings from rd. Each number is split at the language's
     * decimal separator into whole and fraction digits, and is also reduced to its bare digits.
     * Multiplication and division work on the bare digits and count decimal places; addition and
     * subtraction line the numbers up and pad the shorter fraction with zeros. The printed answer
     * is rd's own answer string, not recomputed here.
     */
    private static String print_add_sub_mul_div_decimals_explanation(RespondData rd)
    {
        String s1BStr = rd.calcDecimals_TaskNum1();
        // The strings from rd are split at "." in English and at "," in Russian. indexOf gives -1
        // when there is no separator, and the i > 0 test then treats the whole string as the
        // integer part with an empty fraction part.
        String separator = printLangStr(".", ",");
        int       i = s1BStr.indexOf( separator );
        String s1d = i > 0 ? s1BStr.substring(0, i) : s1BStr;
        String s1f = i > 0 ? s1BStr.substring(i+1,s1BStr.length()) : "";

        // digits of the number without the separator and without trailing and leading zeros
        String s1 = s1d + s1f;
        // Trailing zeros are removed first, so a whole number loses them too: "300" becomes "3"
        // and "2.50" becomes "25". Then leading zeros are removed, so "0.05" becomes "5". The
        // string must contain a non-zero digit, or substring would run past the end.
        while( s1.substring(s1.length()-1, s1.length()).equals("0")){
            s1 = s1.substring(0,s1.length()-1);
        }
        while( s1.substring(0,1).equals("0") ){
            s1 = s1.substring(1,s1.length());
        }

        String s2BStr = rd.calcDecimals_TaskNum2();
        i = s2BStr.indexOf( separator );
        String s2d = i > 0 ? s2BStr.substring(0, i) : s2BStr;
        String s2f = i > 0 ? s2BStr.substring(i+1,s2BStr.length()) : "";

        String s2 = s2d + s2f;
        while( s2.substring(s2.length()-1, s2.length()).equals("0")){
            s2 = s2.substring(0,s2.length()-1);
        }
        while( s2.substring(0,1).equals("0") ){
            s2 = s2.substring(1,s2.length());
        }

        // The answer is split the same way for the aligned result row, but it is not reduced to
        // digits.
        String sr = rd.calcDecimals_answerOnly();
        i = sr.indexOf( separator );
        String srd = i > 0 ? sr.substring(0, i) : sr;
        String srf = i > 0 ? sr.substring(i+1,sr.length()) : "";

        // zeros that pad the shorter fraction parts, plain and highlighted
        String s1fPad  = "";
        String s2fPad  = "";
        String s1fPadHi = "";
        String s2fPadHi = "";
        String srfPad = "";

        // Example: 2.5 + 1.25 pads the first fraction with one zero, giving 2.50. srfPad pads the
        // answer's fraction part to the same two digits.
        if (s1f.length() != s2f.length()) {
            while( s1f.length() + s1fPad.length() < s2f.length() ) s1fPad += "0";
            while( s2f.length() + s2fPad.length() < s1f.length() ) s2fPad += "0";
            // Highlighted copies for the padding column. An empty pad stays empty, with no
            // highlight span.
            s1fPadHi = s1fPad.length() > 0 ? "<span class=\"hi\">"+s1fPad+"</span>" : "";
            s2fPadHi = s2fPad.length() > 0 ? "<span class=\"hi\">"+s2fPad+"</span>" : "";
            while( srf.length() + srfPad.length() < s2f.length() + s2fPad.length() ) srfPad += "0";
        }

        StringBuilder ret_str = new StringBuilder();

        // Anything other than + and - falls here, and only "x" and "÷" produce output; any other
        // operator yields an empty string.
        if ( !rd.sop.equals("+") && !rd.sop.equals("-") ) {
            if (rd.sop.equals("x")) {
                // Example 0.3 x 0.02: the digits 3 and 2 give 6, and 1 + 2 decimal places give
                // 0.006. Example 300 x 0.2: 300 counts -2 (two zeros stripped) and 0.2 counts 1,
                // so the total of -1 means one trailing zero and 6 becomes 60.
                int prod = Integer.parseInt(s1) * Integer.parseInt(s2);
                int decimals, decimals2;
                ret_str.append("<table border=\"0\"><tbody><tr><td class=\"dec_text\">"+printLangStr("start with:</td>", "Начни:</td>")+"<td width=\"2%\"></td><td><b>" + s1BStr + " x " + s2BStr + "</b></td></tr>" +
                        "<tr><td class=\"dec_sep\"></td></tr><tr><td class=\"dec_text\">"+printLangStr("multiply without decimal <br/> points and zeros:", "Умножь без десятичных<br/>точек и нулей:")+"</td><td></td>"+"<td><br/><b>" + s1 + " x " + s2 + " = " + prod + "<b></td></tr><tr><td class=\"dec_sep\"></td></tr><tr>");
                if (s1f.length() > 0) {
                    decimals = s1f.length();
                    // The Russian wording picks the singular or plural ending from the count; the
                    // English text uses the plural for every count.
                    ret_str.append("<td style=\"text-align: right\">" + s1BStr + printLangStr(" has <b>"," содержит <b>") + s1f.length() + printLangStr("</b> decimal places,</td>", decimals > 1 ? "</b> десятичных знака,</td>" : "</b> десятичный знак,</td>"));
                } else {
                    // With no fraction part, the count is minus the number of characters removed
                    // from the digits, which for a number without leading zeros are its trailing
                    // zeros: "300" is 3 characters long and "3" is 1, giving -2.
                    decimals = -( s1BStr.length() - s1.length() );
                    ret_str.append("<td style=\"text-align: right\">" + s1BStr + printLangStr(" has <b>"," заканчивается <b>") + ( s1BStr.length() - s1.length() ) + printLangStr("</b> zeros,</td>", ( s1BStr.length() - s1.length() ) > 1 ? "</b> нулями,</td>" : "</b> нулём,</td>"));
                }
                ret_str.append("</tr><tr>");
                if (s2f.length() > 0) {
                    decimals2 = s2f.length();
                    ret_str.append("<td style=\"text-align: right\">and " + s2BStr + printLangStr(" has <b>", " содержит <b>") + s2f.length() + printLangStr("</b> decimal places,</td>", decimals2 > 1 ? "</b> десятичных знака,</td>" : "</b> десятичный знак,</td>"));
                } else {
                    decimals2 = -( s2BStr.length() - s2.length() );
                    ret_str.append("<td style=\"text-align: right\">and " + s2BStr + printLangStr(" has <b>"," заканчивается <b>") + ( s2BStr.length() - s2.length() ) + printLangStr("</b> zeros,</td>", ( s2BStr.length() - s2.length() ) > 1 ? "</b> нулями,</td>" : "</b> нулём,</td>"));
                }
                // The sum decides the closing line: zero means no decimal places, a positive value
                // means that many places, and a negative value means that many trailing zeros.
                decimals += decimals2;

                ret_str.append("</tr><tr>");
                if (decimals == 0) {
                    ret_str.append(printLangStr("<td style=\"text-align: right\">so the answer has <b>no</b> decimal places:</td>",
                                                "<td style=\"text-align: right\">результат <b>не содержит</b> десятичных знаков:</td>"));
                }
                else if (decimals > 0) {
                    ret_str.append("<td style=\"text-align: right\">" + printLangStr(" so the answer has <b>", "результат содержит <b>") + decimals + printLangStr("</b> decimal places:</td>", decimals > 1 ? "</b> десятичных знака:</td>" : "</b> десятичный знак:</td>"));
                } else {
                    ret_str.append("<td style=\"text-align: right\">"+printLangStr("so the answer has <b>", "результат заканчивается <b>")+(-decimals)+printLangStr("</b> zeros:</td>", (-decimals) > 1 ? "</b> нулями:</td>" : "</b> нулём:</td>"));
                }
                ret_str.append("<td></td>");
                ret_str.append("<td><b>" + sr + "<b></td></tr>");
                ret_str.append("</tbody></table>");
            }
            else if (  rd.sop.equals("÷") ) {
                // Exact division of the digit strings: 0.6 ÷ 0.2 becomes 6 ÷ 2 = 3, and 3 ÷ 0.5 becomes 3 ÷ 5 = 0.6.
                String q = Utils.double2Str((double) Integer.parseInt(s1) / Integer.parseInt(s2));
                // Places are counted as for multiplication, but then compared rather than added.
                int decimals, decimals2;
                ret_str.append("<table border=\"0\"><tbody><tr><td class=\"dec_text\">"+printLangStr("start with:</td>", "Начни:</td>")+"<td width=\"2%\"></td><td><b>" + s1BStr + " ÷ " + s2BStr + "</b></td></tr>" +
                        "<tr><td class=\"dec_sep\"></td></tr><tr><td class=\"dec_text\">"+printLangStr("divide without decimal <br/> points and zeros:", "Раздели без десятичных<br/>точек и нулей:")+"</td><td></td>" +
                        "<td><br/><b>" + s1 + " ÷ " + s2 + " = " + q + "<b></td></tr><tr><td class=\"dec_sep\"></td></tr><tr>");

                if (s1f.length() > 0) {
                    decimals = s1f.length();
                    ret_str.append("<td style=\"text-align: right\">" + s1BStr +printLangStr(" has <b>", " содержит <b>")+ s1f.length() + printLangStr("</b> decimal places,</td>", decimals > 1 ? "</b> десятичных знака,</td>" : "</b> десятичный знак,</td>"));
                } else {
                    decimals = (-(s1BStr.length() - s1.length()));
                    ret_str.append("<td style=\"text-align: right\">" + s1BStr + printLangStr(" has <b>", " заканчивается <b>") + (s1BStr.length() - s1.length()) + printLangStr("</b> zeros,</td>", (s1BStr.length() - s1.length()) > 1 ? "</b> нулями,</td>" : "</b> нулём,</td>"));
                }
                ret_str.append("</tr><tr>");
                if (s2f.length() > 0) {
                    decimals2 = s2f.length();
                    ret_str.append("<td style=\"text-align: right\">and " + s2BStr + printLangStr(" has <b>", " содержит <b>") + s2f.length() + printLangStr("</b> decimal places,</td>", decimals2 > 1 ? "</b> десятичных знака,</td>" : "</b> десятичный знак,</td>"));
                } else {
                    decimals2 = (-(s2BStr.length() - s2.length()));
                    ret_str.append("<td style=\"text-align: right\">and " + s2BStr + printLangStr(" has <b>", " заканчивается <b>") + (s2BStr.length() - s2.length()) + printLangStr("</b> zeros,</td>", (s2BStr.length() - s2.length()) > 1 ? "</b> нулями,</td>" : "</b> нулём,</td>"));
                }
                ret_str.append("</tr><tr>");
                // Equal counts leave the quotient of the digits as the answer, as in 0.6 ÷ 0.2,
                // where each number has one place and 6 ÷ 2 = 3.
                if (decimals == decimals2) {
                    ret_str.append("<td style=\"text-align: right\">"+printLangStr("so the quotient is an answer:</td>", "результат - полученное частное:</td>"));
                } else {
                    // The quotient gets decimals-decimals2 places, or -diff zeros when that is negative.
                    // Example: 6 ÷ 0.2 gives 0 - 1 = -1, so 6 ÷ 2 = 3 becomes 30.
                    int diff = decimals - decimals2;
                    // A positive difference adds decimal places: 0.6 ÷ 2 gives 1 - 0 = 1, so 6 ÷ 2
                    // = 3 becomes 0.3.
                    if (diff > 0) {
                        ret_str.append("<td style=\"text-align: right\">" + printLangStr("so add to the quotient <b>", "результат содержит <b>") + diff + printLangStr("</b> decimal places:</td>", diff > 1 ? "</b> десятичных знака:</td>" : "</b> десятичный знак:</td>"));
                    } else {
                        ret_str.append("<td style=\"text-align: right\">"+printLangStr("so add to the quotient <b>", "результат заканчивается <b>")+(-diff)+ printLangStr("</b> zeros:</td>", (-diff) > 1 ? "</b> нулями:</td>" : "</b> нулём:</td>"));
                    }
                }
                ret_str.append("<td></td>");
                ret_str.append("<td><b>" + sr + "<b></td></tr>");
                ret_str.append("</tbody></table>");
            }
        }else {
            // Columns, left to right: the numbers lined up at the highlighted separator; then,
            // only when the fraction lengths differ, the padded numbers with the zeros
            // highlighted; then the final sum with the answer row highlighted.
            ret_str.append("<table border=\"0\"><tbody><tr class=\"s4\"><td align=\"center\">"+printLangStr("Line the <br/> decimals up", "Выравняй по<br/>дес. точке")+"</td><td></td>");
            if (s1f.length() != s2f.length())
                ret_str.append("<td align=\"center\">"+printLangStr("\"Pad\" with <br/> zeros", "Дополни<br/>нулями")+"</td><td></td>");
            if (rd.sop.equals("+"))
                ret_str.append("<td align=\"center\">"+printLangStr("Add", "Сложи")+"<br/></td></tr>");
            else
                ret_str.append("<td align=\"center\">"+printLangStr("Subtract", "Вычти")+"<br/></td></tr>");
            ret_str.append("<tr>");
            // The arrows between steps are "=>" in s3, and sop sits in the left cell of the second
            // line.
            ret_str.append("<td><table border=\"0\"><tbody><tr><td></td><td style=\"text-align: right\" >" + s1d + "</td><td> <span class=\"hi\">" + separator + "</span></td><td align=\"left\">" + s1f + "</td></tr><tr><td>" + rd.sop + "</td><td style=\"text-align: right\">" + s2d + "</td><td><span class=\"hi\">" + separator + "</span></td><td align=\"left\">" + s2f + "</td></tr><tr><td></td></tr></tbody></table></td><td width=\"15%\" align=\"center\" class=\"s3\">=></td>");
            if (s1f.length() != s2f.length())
                ret_str.append("<td><table border=\"0\"><tbody><tr><td></td><td style=\"text-align: right\">" + s1d + "</td><td>" + separator + "</td><td align=\"left\">" + s1f + s1fPadHi + "</td></tr><tr><td>" + rd.sop + "</td><td style=\"text-align: right\">" + s2d + "</td><td>" + separator + "</td><td align=\"left\">" + s2f + s2fPadHi + "</td></tr></tbody></table></td><td width=\"15%\" align=\"center\" class=\"s3\">=></td>");
            // Unhighlighted padding here, then a one-pixel black rule, then the answer split into
            // whole part, separator, and fraction part plus srfPad.
            ret_str.append("<td><table border=\"0\"><tbody><tr><td></td><td style=\"text-align: right\">" + s1d + "</td><td>" + separator + "</td><td align=\"left\">" + s1f + s1fPad + "</td></tr><tr><td>" + rd.sop + "</td><td style=\"text-align: right\">" + s2d + "</td><td>" + separator + "</td><td align=\"left\">" + s2f + s2fPad + "</td></tr><tr> <td></td> <td class=\"black\"></td> <td class=\"black\"></td> <td class=\"black\"></td></tr><tr>  <td></td><td class=\"hi\" style=\"text-align: right\">" + srd + "</td><td class=\"hi\">" + separator + "</td><td class=\"hi\" align=\"left\">" + srf + srfPad + "</td> </tr></tbody></table>");
            ret_str.append(" </tr></tbody></table>");
        }

        return ret_str.toString();
    }

    /**
     * Joins two strings prepared in rd; nothing is computed here.
     */
    private static String print_scopes_explanation(RespondData rd)
    {
        return rd.str_m1+" = "+rd.str_m2;
    }

    /**
     * Closes the body and html elements that BuildHeader opens.
     */
    private static String BuildTail() {

        return "</body></html>";
    }

    /**
     * Border style for sub-cell k of a part that is split into m sub-cells. An m of 1 gives a full
     * solid border. Otherwise the first sub-cell has a solid left edge and the last a solid right
     * edge, with dashed inner edges, so each part reads as one box cut by dashed lines. For m = 3
     * the classes are frdt_f, frdt_c and frdt_l.
     */
    private static String calc_class(int k, int m){
        if (m == 1) return "frdt_a";
        if (k == 0) return "frdt_f";
        if (k == m-1) return "frdt_l";
        return "frdt_c";
    }

    /**
     * x is the cell's index along the whole bar, but s*(x+1) - s*x is always s, so the width is s
     * - 1. One more pixel is taken off for the last sub-cell of each part, and for every cell when
     * m is 1. With s 13 and m 3 the widths are 12, 12 and 11; with m 1 every cell is 11.
     */
    private static int calc_w2(int i, int k, int m, int s){
        int x = ( ( i ) * m + k );
        return  s*(x+1)-s*x-1 - ( m != 1 && k != m-1 ? 0 : 1);
    }
}
