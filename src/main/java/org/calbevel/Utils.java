/*
 * Holds the app's shared constants and lookup tables, plus two small helpers. The constants are
 * request and result codes, timing values, the server address, colors and one-bit exercise-type
 * flags. At class load, static initializers run in source order. They first fill a
 * letter-to-activity map, then a list of English and Russian names keyed by one flag or a sum of
 * flags. Both collections are wrapped with Collections.synchronized*, so single reads and writes
 * lock the collection. The helpers show a one-button dialog and format doubles for display.
 */
package org.calbevel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members and package-private access, so it is used as Utils.X from inside
 * org.calbevel and is never instantiated.
 */
class Utils
{
	static final int SELECT_CLASS_ID = 2;
	static final int SELECT_STUDENT_ID = 3;
	static final int CHOOSE_ACTIVITY_ID = 5; 
	static final int START_ACTIVITY_ID = 6;
	static final int ACTIVITY_COME_UP = 10;
	static final int ACTIVITY_ACCOUNT_CODE = 11;
	static final int ACTIVITY_ACCOUNT_EMAIL = 12;
	static final int ACTIVITY_ACCOUNT_NEW_FAMILY = 13;
	static final int ACTIVITY_SHOW_OK_STATUS = 14;
	static final int ACTIVITY_REG_SELECT_ACCOUNT = 15;
	/**
	 * Holds the same value, 15, as ACTIVITY_REG_SELECT_ACCOUNT; a switch over these codes cannot
	 * list both as separate case labels, since Java rejects duplicate labels.
	 */
	static final int ACTIVITY_REG_USAGE = 15;
	static final int ACTIVITY_REG_ACCOUNT_NEW_ANON = 16;
	static final int ACTIVITY_REG_ACCOUNT_SCHOOL = 17;
	/**
	 * Equals ACTIVITY_ACCOUNT_CODE (11), so a value of 11 matches both names.
	 */
	static final int MSB_DONE_CODE = 11;
	static final int MSB_UPDATE_TIME_INTERVAL_MS = 1000;
	static final int MSB_SELECT_TIMEOUT = 200;
	static final int MSB_CONNECTION_ERROR_UPDATE_TIMEOUT = 2000;
	static final int MSB_CONNECTION_STATUS_UPDATE_TIMEOUT = 200;
	/**
	 * The back-end's host and port, set by the system properties msb.server.host and msb.server.port.
	 */
	static volatile String MSB_SERVER_HOST = System.getProperty("msb.server.host", "edu-server.example");
	/**
	 * Integer.getInteger falls back to 50103 when the property is absent or not a valid integer;
	 * volatile lets a later write to this field be seen by other threads.
	 */
	static volatile int MSB_SERVER_PORT = Integer.getInteger("msb.server.port", 50103);
	static final int CHOOSE_ACTIVITY_COLOR_GROUP = 0;
	static final int CHOOSE_ACTIVITY_COLOR_LEAVE = -1;
	/**
	 * Color.argb with all zeros gives the int 0, a fully transparent color; ACTIVITY_TASK_COLOR
	 * below has the same value.
	 */
	static final int ACTIVITY_TRANSPARENT_COLOR = Color.argb(0, 0, 0, 0);
	static final int ACTIVITY_TASK_COLOR = Color.argb(0, 0, 0, 0);
	/**
	 * Color.rgb sets alpha to 0xff, so this and the two text colors are opaque.
	 */
	static final int ACTIVITY_ASK_COLOR = Color.rgb(0xff, 0xdd, 0xdd);
	static final int ACTIVITY_ERROR_TEXT_COLOR = Color.rgb(0xff, 0, 0);
	static final int ACTIVITY_NORMAL_TEXT_COLOR = Color.rgb(0, 0, 0);
	/**
	 * As an Android color int, -1 is 0xFFFFFFFF, opaque white.
	 */
	static final int ACTIVITY_QUESTION_COLOR = -1;
	static final double BASE_FONT_SIZE = 40;
	/**
	 * Math Skill Builder Activities
	 * SS - strategy training
	 */
	static final int DATA_TYPE_MUL_TABLE_LEARNING	= 1 << 0;
	/**
	 * Each flag is a single bit, so several can be ORed into one int mask, e.g. PR_PLUS10 |
	 * PR_MINUS10 = 2 | 4 = 6, and a mask is tested with a bitwise AND.
	 */
	static final int DATA_TYPE_PR_PLUS10	= 1 << 1;
	static final int DATA_TYPE_PR_MINUS10	= 1 << 2;
	static final int DATA_TYPE_PR_PLUS100	= 1 << 3;
	static final int DATA_TYPE_PR_MINUS100	= 1 << 4;
	static final int DATA_TYPE_PR_MUL12	= 1 << 5;
	static final int DATA_TYPE_PR_DIV12	= 1 << 6;
	static final int DATA_TYPE_SS_PLUS	= 1 << 7; 
	static final int DATA_TYPE_SS_MINUS	= 1 << 8; 
	static final int DATA_TYPE_LCM	= 1 << 9; 
	static final int DATA_TYPE_GCD	= 1 << 10; 
	static final int DATA_TYPE_LCM3	= 1 << 11;
	/**
	 * An alias: same bit 11 (2048) as DATA_TYPE_LCM3; the letter "3" is registered under this
	 * name.
	 */
	static final int DATA_TYPE_LCMGCD3	= DATA_TYPE_LCM3;
	static final int DATA_TYPE_GCD3	= 1 << 12;
	/**
	 * Shares bit 12 (4096) with DATA_TYPE_GCD3, so a mask holding that bit matches both names; the
	 * letter "A" is registered with this one.
	 */
	static final int DATA_TYPE_ALGEBRA	= 1 << 12;
	static final int DATA_TYPE_FRACT_COMPARE_1ANDHALF = 1 << 13;
	static final int DATA_TYPE_FRACT_COMPARE_SIMPLE = 1 << 14;
	static final int DATA_TYPE_FRACT_COMPARE_MAKE_SAME = 1 << 15;
	static final int DATA_TYPE_FRACT_ADD_SUBSTR_EASY = 1 << 16;
	static final int DATA_TYPE_FRACT_ADD_SUBSTR_LCM = 1 << 17;
	static final int DATA_TYPE_FRACT_SIMPLIFY = 1 << 18;
	static final int DATA_TYPE_SCOPES_CASE3 = 1 << 19;
	static final int DATA_TYPE_SCOPES_CASE4 = 1 << 20;
	static final int DATA_TYPE_SCOPES_CASE5 = 1 << 21;
	static final int DATA_TYPE_DECIMAL_DEC2FRACT = 1 << 22;
	static final int DATA_TYPE_DECIMAL_ADD_EASY = 1 << 23;
	static final int DATA_TYPE_DECIMAL_SUB_EASY = 1 << 24;
	static final int DATA_TYPE_DECIMAL_ADD = 1 << 25;
	static final int DATA_TYPE_DECIMAL_SUB = 1 << 26;
	static final int DATA_TYPE_DECIMAL_MUL_EASY = 1 << 27;
	static final int DATA_TYPE_DECIMAL_DIV_EASY = 1 << 28;
	static final int DATA_TYPE_DECIMAL_MUL = 1 << 29;
	/**
	 * Bit 30 is the highest that keeps an int positive; 1 << 31 would be Integer.MIN_VALUE, so
	 * every sum of these flags stays positive.
	 */
	static final int DATA_TYPE_DECIMAL_DIV = 1 << 30;

	/**
	 * Wraps the four values in a UtilsActivityInfo and stores it under the letter key; a second
	 * call with the same key replaces the earlier entry, as HashMap.put does.
	 */
	private static void __addAction(String letters, int id, int resourceV, int resourceH, Class<?> clazz)	{
		UtilsActivityInfo info = new UtilsActivityInfo(id, resourceV, resourceH, clazz);
		mLetter2ActivityInfo.put(letters, info);
	}
	/**
	 * Declared before the static block that fills it; static initializers run in source order, so
	 * moving this line below that block would leave the map null when __addAction runs. Iterating
	 * the map still needs a synchronized block on it.
	 */
	static final Map<String,UtilsActivityInfo> mLetter2ActivityInfo  = Collections.synchronizedMap(new HashMap<String,UtilsActivityInfo>());

	static{
		// Keys are single case-sensitive characters, all distinct, so "v" and "V" reach different
		// entries. Each call passes a vertical and a horizontal layout (the _v and _h resources)
		// and the activity class; several types share one class and layout pair, e.g. "p" stores
		// flag 2 with msbTrainingActivityAddSubMulDiv.
		__addAction("L",DATA_TYPE_MUL_TABLE_LEARNING, R.layout. msb_tr_3wnd_v, R.layout. msb_tr_3wnd_h, msbTrainingActivityAddSubMulDiv.class);
		__addAction("p",DATA_TYPE_PR_PLUS10, R.layout. msb_tr_3wnd_v, R.layout. msb_tr_3wnd_h, msbTrainingActivityAddSubMulDiv.class);
		__addAction("m",DATA_TYPE_PR_MINUS10, R.layout. msb_tr_3wnd_v, R.layout. msb_tr_3wnd_h, msbTrainingActivityAddSubMulDiv.class);
		__addAction("P",DATA_TYPE_PR_PLUS100, R.layout. msb_tr_3wnd_v, R.layout. msb_tr_3wnd_h, msbTrainingActivityAddSubMulDiv.class);
		__addAction("M",DATA_TYPE_PR_MINUS100, R.layout. msb_tr_3wnd_v, R.layout. msb_tr_3wnd_h, msbTrainingActivityAddSubMulDiv.class);
		__addAction("U",DATA_TYPE_PR_MUL12, R.layout. msb_tr_3wnd_v, R.layout. msb_tr_3wnd_h, msbTrainingActivityAddSubMulDiv.class);
		__addAction("D",DATA_TYPE_PR_DIV12, R.layout. msb_tr_3wnd_v, R.layout. msb_tr_3wnd_h, msbTrainingActivityAddSubMulDiv.class);
		// DATA_TYPE_ALGEBRA is bit 12, the same bit as DATA_TYPE_GCD3.
		__addAction("A",DATA_TYPE_ALGEBRA, R.layout. msb_tr_3wnd_v, R.layout. msb_tr_3wnd_h, msbTrainingActivityAddSubMulDiv.class);
		__addAction("s",DATA_TYPE_SS_PLUS, R.layout. msb_tr_ss_v, R.layout. msb_tr_ss_h, msbTrainingActivityStrategy.class);
		__addAction("S",DATA_TYPE_SS_MINUS, R.layout. msb_tr_ss_v, R.layout. msb_tr_ss_h, msbTrainingActivityStrategy.class);
		__addAction("E",DATA_TYPE_FRACT_ADD_SUBSTR_EASY, R.layout. msb_tr_addsub_fr_v, R.layout. msb_tr_addsub_fr_h, msbTrainingActivityAddSubFractions.class);
		__addAction("l",DATA_TYPE_FRACT_ADD_SUBSTR_LCM, R.layout. msb_tr_addsub_fr_v, R.layout. msb_tr_addsub_fr_h, msbTrainingActivityAddSubFractions.class);
		__addAction("i",DATA_TYPE_FRACT_SIMPLIFY, R.layout. msb_tr_simp_fr_v, R.layout. msb_tr_simp_fr_h, msbTrainingActivitySimplifyFractions.class);
		__addAction("H",DATA_TYPE_FRACT_COMPARE_1ANDHALF, R.layout. msb_tr_comp_fr_v, R.layout. msb_tr_comp_fr_h, msbTrainingActivityCompareFractions.class);
		__addAction("C",DATA_TYPE_FRACT_COMPARE_SIMPLE, R.layout. msb_tr_comp_fr_v, R.layout. msb_tr_comp_fr_h, msbTrainingActivityCompareFractions.class);
		__addAction("c",DATA_TYPE_FRACT_COMPARE_MAKE_SAME, R.layout. msb_tr_comp_fr_v, R.layout. msb_tr_comp_fr_h, msbTrainingActivityCompareFractions.class);
		__addAction("G",DATA_TYPE_GCD, R.layout. msb_tr_lcmgcf_v, R.layout. msb_tr_lcmgcf_h, msbTrainingActivityLcmGcf.class);
		__addAction("N",DATA_TYPE_LCM, R.layout. msb_tr_lcmgcf_v, R.layout. msb_tr_lcmgcf_h, msbTrainingActivityLcmGcf.class);
		// Stores bit 11 (2048) through the DATA_TYPE_LCMGCD3 alias.
		__addAction("3",DATA_TYPE_LCMGCD3, R.layout. msb_tr_lcmgcf_v, R.layout. msb_tr_lcmgcf_h, msbTrainingActivityLcmGcf.class);
		__addAction("d",DATA_TYPE_DECIMAL_DEC2FRACT, R.layout. msb_tr_dec2fract_v, R.layout. msb_tr_dec2fract_h, msbTrainingActivityDecimals2Fraction.class);
		__addAction("a",DATA_TYPE_DECIMAL_ADD_EASY, R.layout. msb_tr_dec_asmd_v, R.layout. msb_tr_dec_asmd_h, msbTrainingActivityAddSubMulDivDecimals.class);
		__addAction("b",DATA_TYPE_DECIMAL_SUB_EASY, R.layout. msb_tr_dec_asmd_v, R.layout. msb_tr_dec_asmd_h, msbTrainingActivityAddSubMulDivDecimals.class);
		__addAction("t",DATA_TYPE_DECIMAL_ADD, R.layout. msb_tr_dec_asmd_v, R.layout. msb_tr_dec_asmd_h, msbTrainingActivityAddSubMulDivDecimals.class);
		__addAction("u",DATA_TYPE_DECIMAL_SUB, R.layout. msb_tr_dec_asmd_v, R.layout. msb_tr_dec_asmd_h, msbTrainingActivityAddSubMulDivDecimals.class);
		__addAction("I",DATA_TYPE_DECIMAL_MUL_EASY, R.layout. msb_tr_dec_asmd_v, R.layout. msb_tr_dec_asmd_h, msbTrainingActivityAddSubMulDivDecimals.class);
		__addAction("Y",DATA_TYPE_DECIMAL_DIV_EASY, R.layout. msb_tr_dec_asmd_v, R.layout. msb_tr_dec_asmd_h, msbTrainingActivityAddSubMulDivDecimals.class);
		__addAction("v",DATA_TYPE_DECIMAL_MUL, R.layout. msb_tr_dec_asmd_v, R.layout. msb_tr_dec_asmd_h, msbTrainingActivityAddSubMulDivDecimals.class);
		__addAction("V",DATA_TYPE_DECIMAL_DIV, R.layout. msb_tr_dec_asmd_v, R.layout. msb_tr_dec_asmd_h, msbTrainingActivityAddSubMulDivDecimals.class);
		__addAction("O",DATA_TYPE_SCOPES_CASE3, R.layout. msb_tr_scopes_v, R.layout. msb_tr_scopes_h, msbTrainingActivityScopes.class);
		__addAction("4",DATA_TYPE_SCOPES_CASE4, R.layout. msb_tr_scopes_v, R.layout. msb_tr_scopes_h, msbTrainingActivityScopes.class);
		__addAction("5",DATA_TYPE_SCOPES_CASE5, R.layout. msb_tr_scopes_v, R.layout. msb_tr_scopes_h, msbTrainingActivityScopes.class);
	}
    
	/**
	 * An ArrayList keeps insertion order, so the entries with combined masks come first, followed
	 * by one entry per single flag.
	 */
	static final List<ActivityNames> mActivityNames = Collections.synchronizedList(new ArrayList<ActivityNames>());
	static
	{
		// Combined masks are sums of flag bits, e.g. 120 = 8 + 16 + 32 + 64 = PR_PLUS100 |
		// PR_MINUS100 | PR_MUL12 | PR_DIV12; likewise 6 = PR_PLUS10 | PR_MINUS10 and 384 = SS_PLUS
		// | SS_MINUS.
		mActivityNames.add(new ActivityNames( 120, "1-100 Mixed Facts", "Сложение, Вычитание, Умножение, Деление от 1 до 100"));
		
		mActivityNames.add(new ActivityNames( 6, "1-10 Addition, Subtraction", "Сложение и Вычитание от 1 до 10"));
		mActivityNames.add(new ActivityNames( 24, "1-100 Addition, Subtraction", "Сложение и Вычитание от 1 до 100"));
		mActivityNames.add(new ActivityNames( 96, "Multiplication, Division", "Умножение и Деление"));
		mActivityNames.add(new ActivityNames( 384, "1-10 Addition, Subtraction Strategy", "Сложение и Вычитание от 1 до 10"));
		// 3584 = 512 + 1024 + 2048 = LCM | GCD | LCM3; 2560 = LCM | LCM3; 3072 = GCD | LCM3, which
		// uses bit 11, not bit 12.
		mActivityNames.add(new ActivityNames( 3584, "GCF, LCM Advanced", "НОД и НОК, продвинутый уровень"));
		mActivityNames.add(new ActivityNames( 2560, "LCM Advanced", "НОК, продвинутый уровень"));
		mActivityNames.add(new ActivityNames( 3072, "GCD Advanced", "НОД, продвинутый уровень"));
		// 57344 = 8192 + 16384 + 32768, bits 13 to 15; the next two are 49152 (bits 14 and 15) and
		// 24576 (bits 13 and 14), so the two "Compare Fractions" entries have different masks.
		mActivityNames.add(new ActivityNames( 57344, "Compare Fractions", "Сравнение Дробей"));
		mActivityNames.add(new ActivityNames( 49152, "Compare Fractions", "Сравнение Дробей"));
		mActivityNames.add(new ActivityNames( 24576, "Compare Fractions Strategies", "Стратегии Сравнения Дробей"));
		// 196608 = 65536 + 131072 = FRACT_ADD_SUBSTR_EASY | FRACT_ADD_SUBSTR_LCM.
		mActivityNames.add(new ActivityNames( 196608, "Addition and Subtraction of Fractions", "Сложение и Вычитание Дробей"));
		// 3670016 is bits 19 to 21, all three SCOPES levels; 1572864 is bits 19 and 20, and
		// 3145728 is bits 20 and 21.
		mActivityNames.add(new ActivityNames( 3670016, "Removing Parentheses", "Раскрой скобки"));
		mActivityNames.add(new ActivityNames( 1572864, "Removing Parentheses", "Раскрой скобки"));
		mActivityNames.add(new ActivityNames( 3145728, "Removing Parentheses", "Раскрой скобки"));
		// 125829120 is bits 23 to 26, the four decimal add and subtract flags; 25165824 is just
		// the two EASY ones (23 and 24), and 100663296 the other two (25 and 26).
		mActivityNames.add(new ActivityNames( 125829120, "Addition and Subtraction of Decimals", "Сложение и Вычитание десятичных Дробей"));
		mActivityNames.add(new ActivityNames( 25165824, "Basic Addition and Subtraction of Decimals", "Сложение и Вычитание десятичных Дробей, базовый уровень"));
		mActivityNames.add(new ActivityNames( 100663296, "Advanced Addition and Subtraction of Decimals", "Сложение и Вычитание десятичных Дробей"));
		// 2013265920 is bits 27 to 30, the four decimal multiply and divide flags, and still below
		// Integer.MAX_VALUE; 402653184 is bits 27 and 28, and 1610612736 is bits 29 and 30.
		mActivityNames.add(new ActivityNames( 2013265920, "Multiplication and Division of Decimals", "Умножение и Деление десятичных Дробей"));
		mActivityNames.add(new ActivityNames( 402653184, "Basic Multiplication and Division of Decimals", "Умножение и Деление десятичных Дробей, базовый уровень"));
		mActivityNames.add(new ActivityNames( 1610612736, "Advanced Multiplication and Division of Decimals", "Умножение и Деление десятичных Дробей"));
		
		// From here each entry uses a named flag constant rather than a literal, so its key always
		// matches that flag's bit.
		mActivityNames.add(new ActivityNames( DATA_TYPE_MUL_TABLE_LEARNING, "Learning Multiplication Table", "Учим Таблицу Умножения"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_PR_PLUS10, "1-10 Addition", "Сложение от 1 до 10"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_PR_MINUS10, "1-10 Subtraction", "Вычитание от 1 до 10"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_PR_PLUS100, "1-100 Addition", "Сложение от 1 до 100"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_PR_MINUS100, "1-100 Subtraction", "Вычитание от 1 до 100"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_PR_MUL12, "Multiplication", "Умножение"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_PR_DIV12, "Division", "Деление"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_SS_PLUS, "1-10 Addition Strategy", "Сложение от 1 до 10"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_SS_MINUS, "1-10 Subtraction Strategy", "Вычитание от 1 до 10"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_LCM, "LCM", "НОК"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_GCD, "GCF", "НОД"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_FRACT_COMPARE_1ANDHALF, "Compare Fractions to 1, 1/2", "Сравнение дробей с 1, 1/2"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_FRACT_COMPARE_SIMPLE, "Compare Fractions - Simple Strategies", "Сравнение дробей, простые стратегии"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_FRACT_COMPARE_MAKE_SAME, "Compare fractions - make the same strategies", "Сравнение дробей, приведение к общему числителю или знаменателю"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_FRACT_ADD_SUBSTR_EASY, "Basic Addition and Subtraction of Fractions", "Сложение и Вычитание Дробей, базовый уровень"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_FRACT_ADD_SUBSTR_LCM, "Advance Addition and Subtraction of Fractions", "Сложение и Вычитание Дробей, НОК"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_FRACT_SIMPLIFY, "Simplifying Fractions", "Упрощение Дробей"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_SCOPES_CASE3, "Removing Parentheses, Level 1", "Раскрой скобки, Уровень 1"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_SCOPES_CASE4, "Removing Parentheses, Level 2", "Раскрой скобки, Уровень 2"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_SCOPES_CASE5, "Removing Parentheses, Level 3", "Раскрой скобки, Уровень 3"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_DECIMAL_DEC2FRACT, "Fractions to Decimals", "Обыкновенные и десятичные дроби"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_DECIMAL_ADD_EASY, "Basic Addition of Decimals", "Сложение десятичных Дробей, базовый уровень"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_DECIMAL_SUB_EASY, "Basic Subtraction of Decimals", "Вычитание десятичных Дробей, базовый уровень"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_DECIMAL_ADD, "Advanced Addition of Decimals", "Сложение десятичных Дробей"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_DECIMAL_SUB, "Advanced Subtraction of Decimals", "Вычитание десятичных Дробей"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_DECIMAL_MUL_EASY, "Basic Multiplication of Decimals", "Умножение десятичных Дробей, базовый уровень"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_DECIMAL_DIV_EASY, "Basic Division of Decimals", "Деление десятичных Дробей, базовый уровень"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_DECIMAL_MUL, "Advanced Multiplication of Decimals", "Умножение десятичных Дробей"));
		mActivityNames.add(new ActivityNames( DATA_TYPE_DECIMAL_DIV, "Advanced Division of Decimals", "Деление десятичных Дробей"));
	
	}
	/**
	 * Builds and shows a modal alert with one "OK" button; the context has to be able to host a
	 * window, such as an Activity, for show() to succeed.
	 */
	static void showOKDialog(Context context, String title, String msg, DialogInterface.OnClickListener onClickListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null listener is swapped for an empty one, so pressing OK only closes the dialog.
		if (null == onClickListener)
		{
			// default listener: just close the dialog
			onClickListener = new DialogInterface.OnClickListener()
			{
			    @Override
			    public void onClick(DialogInterface dialog, int id)
			    {
			    }
			};
		}
		// setCancelable(false) blocks the back key and outside taps, so OK is the only way to
		// close the dialog and reach the listener.
		builder
			.setTitle(title) 
			.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton("OK", onClickListener);

			
		// create() must come before show(); the method returns right away without waiting for the
		// user's click.
		AlertDialog alert = builder.create();
		alert.show();
	
	}

	/**
	 * The pattern keeps at least one integer digit and at most four fraction digits and drops
	 * trailing zeros; it uses the default locale's symbols, so the decimal separator can be a
	 * comma.
	 */
	static DecimalFormat df = new DecimalFormat("0.####");
	  /**
	   * Formats through the shared df, e.g. 7.0 gives "7", 2.5 gives "2.5" and 1.23456 is rounded
	   * to "1.2346".
	   */
	  public static String double2Str(double d)
	  {
		  return df.format(d);
	  }

}
