/*
 * Holds a shared lesson tree and the common state of an engine whose account, fact and teardown
 * logic come from subclasses. A static initializer builds one MSBTasks tree at class load: a root
 * whose children are topic folders, each holding leaf tasks tagged with a one-character code,
 * nested folders, or both. initForActivity turns an activity code string into a bit mask one
 * character at a time, and getActivityInfo and getWelcomePracticeString then read that code and
 * mask. Class and student lookups index into mClasses, which must be set before they are called.
 */
package org.calbevel;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class msbEngineAbstract {

    /**
     * Shared by every instance and assigned at the end of the static initializer below, so the
     * whole tree exists before any instance is created.
     */
    protected static volatile MSBTasks mMSBTasksAll;
    static {
	    // Collects the top-level topic folders; each folder's child list is filled first and then
	    // added here, so the order of these add calls is the order of the root's children.
	    List<MSBTasks> rootFolderList = Collections.synchronizedList(new ArrayList<MSBTasks>());

        List<MSBTasks> addSubTaskList = Collections.synchronizedList(new ArrayList<MSBTasks>());
        List<MSBTasks> addSubStratTaskList = Collections.synchronizedList(new ArrayList<MSBTasks>());
        // Leaf form: a one-character task code, then English and Russian titles, an int, and two
        // drawable resource IDs.
        addSubStratTaskList.add(new MSBTasks("s", "1-10 Addition Strategies", "Сложение от 1 до 10", 3,R.drawable.add_strat, R.drawable.add_strat_ch));
        addSubStratTaskList.add(new MSBTasks("S", "1-10 Subtraction Strategies", "Вычитание от 1 до 10", 3,R.drawable.sub_strat, R.drawable.sub_strat_ch));
        // Folder form: no code, the same titles, int and drawables, then the child list, which is
        // already filled when this call is made.
        addSubTaskList.add(new MSBTasks("1-10 Addition and Subtraction Strategies", "Сложение и вычитание от 1 до 10", 3,R.drawable.addsubstrat, R.drawable.addsubstrat_ex, addSubStratTaskList));

        List<MSBTasks> addSubFactTaskList = Collections.synchronizedList(new ArrayList<MSBTasks>());
        addSubFactTaskList.add(new MSBTasks("p", "1-10 Addition", "Сложение от 1 до 10", 3,R.drawable.add_10, R.drawable.add_10_ch));
        addSubFactTaskList.add(new MSBTasks("m", "1-10 Subtraction", "Вычитание от 1 до 10",3, R.drawable.sub_10, R.drawable.sub_10_ch));
        // Code "A" reappears in several folders with different drawables and int values, so a code
        // alone does not pick out one node of the tree.
        addSubFactTaskList.add(new MSBTasks("A", "Algebra", "Найди неизвестное", 3,R.drawable.as_algebra, R.drawable.as_algebra_ch));
        addSubTaskList.add(new MSBTasks( "1-10 Addition and Subtraction Facts", "Сложение и вычитание от 1 до 10", 3, R.drawable._10, R.drawable._10_ex, addSubFactTaskList));
        List<MSBTasks> addSub100TaskList = Collections.synchronizedList(new ArrayList<MSBTasks>());
        addSub100TaskList.add(new MSBTasks("P", "1-100 Addition", "Сложение от 1 до 100",31, R.drawable.add_100, R.drawable.add_100_ch));
        addSub100TaskList.add(new MSBTasks("M", "1-100 Subtraction", "Вычитание от 1 до 100", 31, R.drawable.sub_100, R.drawable.sub_100_ch));
        addSub100TaskList.add(new MSBTasks("A", "Algebra", "Найди неизвестное", 31, R.drawable.as_algebra, R.drawable.as_algebra_ch));
        addSubTaskList.add(new MSBTasks("1-100 Addition and Subtraction Facts", "Сложение и вычитание от 1 до 100", 7,R.drawable._100, R.drawable._100_ex, addSub100TaskList));

        rootFolderList.add(new MSBTasks("Addition and Subtraction", "Сложение и вычитание",7,R.drawable.addsub, R.drawable.addsub_ex, addSubTaskList));

        List<MSBTasks> mulDivTaskList = Collections.synchronizedList(new ArrayList<MSBTasks>());
        mulDivTaskList.add(new MSBTasks("L", "Memorize the Multiplication Tables", "Учим Таблицу Умножения", 6, R.drawable.learn, R.drawable.learn_ch));
        List<MSBTasks> mulDivPracticeTaskList = Collections.synchronizedList(new ArrayList<MSBTasks>());
        mulDivPracticeTaskList.add(new MSBTasks("U", "Practice Multiplication", "Умножение", 30,R.drawable.mul, R.drawable.mul_ch));
        mulDivPracticeTaskList.add(new MSBTasks("D", "Practice Division", "Деление", 30,R.drawable.div, R.drawable.div_ch));
        mulDivPracticeTaskList.add(new MSBTasks("A", "Algebra", "Найди неизвестное",30, R.drawable.md_algebra, R.drawable.md_algebra_ch));
        mulDivTaskList.add(new MSBTasks("Multiplication and Division Practice","Тренировать Умножение и Деление",30, R.drawable.train, R.drawable.train_ex, mulDivPracticeTaskList));

        rootFolderList.add(new MSBTasks("Multiplication and Division", "Умножение и Деление", 6, R.drawable.muldiv, R.drawable.muldiv_ex, mulDivTaskList));

        List<MSBTasks> mixedList = Collections.synchronizedList(new ArrayList<MSBTasks>());
        // Repeats leaves from earlier folders; P and M carry 30 here where the 1-100 folder gives
        // them 31, while U and D keep 30.
        mixedList.add(new MSBTasks("P", "1-100 Addition", "Сложение от 1 до 100",30, R.drawable.add_100, R.drawable.add_100_ch));
        mixedList.add(new MSBTasks("M", "1-100 Subtraction", "Вычитание от 1 до 100", 30, R.drawable.sub_100, R.drawable.sub_100_ch));
        mixedList.add(new MSBTasks("U", "Practice Multiplication", "Умножение", 30, R.drawable.mul, R.drawable.mul_ch));
        mixedList.add(new MSBTasks("D", "Practice Division", "Деление", 30, R.drawable.div, R.drawable.div_ch));
        mixedList.add(new MSBTasks("A", "Algebra", "Найди неизвестное", 30,R.drawable.mix_algebra, R.drawable.mix_algebra_ch));

        rootFolderList.add(new MSBTasks("Mixed Facts", "Сложение, Вычитание, Умножение и деление", 30,R.drawable.mixed, R.drawable.mixed_ex, mixedList));

        List<MSBTasks> decimalTaskList = Collections.synchronizedList(new ArrayList<MSBTasks>());
	    decimalTaskList.add(new MSBTasks("d", "Fractions to Decimals", "Обыкновенные и десятичные дроби", 28, R.drawable.dec2fract, R.drawable.dec2fract_ch));
	    List<MSBTasks> decAddSubTaskList = Collections.synchronizedList(new ArrayList<MSBTasks>());
	    decAddSubTaskList.add(new MSBTasks("a", "Basic Addition of Decimals", "Сложение дес. дробей, базовый уровень", 28,R.drawable.dec_add_easy, R.drawable.dec_add_easy_ch));
	    decAddSubTaskList.add(new MSBTasks("b", "Basic Subtraction of Decimals", "Вычитание дес. дробей, базовый уровень", 28, R.drawable.dec_sub_easy, R.drawable.dec_sub_easy_ch));
	    decAddSubTaskList.add(new MSBTasks("t", "Advance Addition of Decimals", "Сложение десятичных дробей", 28, R.drawable.dec_add_norm, R.drawable.dec_add_norm_ch));
	    decAddSubTaskList.add(new MSBTasks("u", "Advance Subtraction of Decimals", "Вычитание десятичных дробей", 28,R.drawable.dec_sub_norm, R.drawable.dec_sub_norm_ch));
	    decimalTaskList.add(new MSBTasks("Addition and Subtraction of Decimals", "Сложение и вычитание десятичных дробей", 28,R.drawable.dec_addsub, R.drawable.dec_addsub_ex, decAddSubTaskList));
	    List<MSBTasks> decMulDivTaskList = Collections.synchronizedList(new ArrayList<MSBTasks>());
	    decMulDivTaskList.add(new MSBTasks("I", "Basic Multiplication of Decimals", "Умножение дес. дробей, базовый уровень", 28,R.drawable.dec_mul_easy, R.drawable.dec_mul_easy_ch));
	    decMulDivTaskList.add(new MSBTasks("Y", "Basic Division of Decimals", "Деление дес. дробей, базовый уровень", 28, R.drawable.dec_div_easy, R.drawable.dec_div_easy_ch));
	    decMulDivTaskList.add(new MSBTasks("v", "Advance Multiplication of Decimals", "Умножение десятичных дробей", 28,R.drawable.dec_mul_norm, R.drawable.dec_mul_norm_ch));
	    decMulDivTaskList.add(new MSBTasks("V", "Advance Division of Decimals", "Деление десятичных дробей", 28,R.drawable.dec_div_norm, R.drawable.dec_div_norm_ch));
	    decimalTaskList.add(new MSBTasks("Multiplication and Division of Decimals", "Умножение и Деление десятичных дробей", 28,R.drawable.dec_muldiv, R.drawable.dec_muldiv_ex, decMulDivTaskList));

		rootFolderList.add(new MSBTasks("Decimals", "Десятичные Дроби", 28, R.drawable.decimals, R.drawable.decimals_ex, decimalTaskList));

	    List<MSBTasks> factorsList = Collections.synchronizedList(new ArrayList<MSBTasks>());
        factorsList.add(new MSBTasks("G", "Greatest Common Factor", "Наибольший Общий Делитель", 28, R.drawable.gcd, R.drawable.gcd_ch));
        factorsList.add(new MSBTasks("N", "Least Common Multiple", "Наименьшее Общее Кратное", 28,R.drawable.lcm, R.drawable.lcm_ch));
        factorsList.add(new MSBTasks("3", "Advanced", "Продвинутый уровень", 28,R.drawable._3nums, R.drawable._3nums_ch));

	    rootFolderList.add(new MSBTasks("GCF and LCM", "НОД и НОК", 28,R.drawable.lcmgcd, R.drawable.lcmgcd_ex, factorsList));

		List<MSBTasks> fractionsList = Collections.synchronizedList(new ArrayList<MSBTasks>());
	    List<MSBTasks> fractionsCompList = Collections.synchronizedList(new ArrayList<MSBTasks>());
		fractionsCompList.add(new MSBTasks("H", "Comparing Fractions to 1, 1/2. Simple Equivalent Fractions.", "Сравнение дробей с 1, 1/2. Эквивалентные дроби.", 30, R.drawable.onehalfcomp, R.drawable.onehalfcomp_ch));
		fractionsCompList.add(new MSBTasks("C", "Compare Fractions by Using Benchmarks and Other Strategies.", "Использование оценочной стратегии", 30, R.drawable.frcompstrat, R.drawable.frcompstrat_ch));
		fractionsCompList.add(new MSBTasks("c", "Compare by Making the Numerator or Denominator the Same.", "Сравнение путем приведения к общему числителю или знаменателю", 30, R.drawable.makesame, R.drawable.makesame_ch));

		fractionsList.add(new MSBTasks("Compare Fractions", "Сравнение дробей",30, R.drawable.compfr, R.drawable.compfr_ex, fractionsCompList));

	    List<MSBTasks> fractionsAddSubList = Collections.synchronizedList(new ArrayList<MSBTasks>());
	    fractionsAddSubList.add(new MSBTasks("E", "Basic Addition and Subtraction of Fractions, no LCM required", "Сложение и вычитание дробей, базовый уровень", 30, R.drawable.addsubfreasy, R.drawable.addsubfreasy_ch));
	    fractionsAddSubList.add(new MSBTasks("l", "Advanced Addition and Subtraction of Fractions, LCM required", "Сложение и вычитание дробей, НОК", 30, R.drawable.addsubfrlcm, R.drawable.addsubfrlcm_ch));

	    fractionsList.add(new MSBTasks("Addition and Subtraction of Fractions", "Сложение и вычитание дробей",28, R.drawable.addsubfr, R.drawable.addsubfr_ex, fractionsAddSubList));
	    // A leaf placed directly in the Fractions folder beside two subfolders, so a folder's
	    // children may mix both forms.
	    fractionsList.add(new MSBTasks("i", "Simplifying Fractions", "Упрощение дробей",30, R.drawable.simp, R.drawable.simp_ch));

	    rootFolderList.add(new MSBTasks("Fractions", "Дроби", 30,R.drawable.fract, R.drawable.fract_ex, fractionsList));

		List<MSBTasks> parenthesesList = Collections.synchronizedList(new ArrayList<MSBTasks>());
		parenthesesList.add(new MSBTasks("O", "Level 1", "Уровень 1", 28, R.drawable.case3, R.drawable.case3_ch));
		parenthesesList.add(new MSBTasks("4", "Level 2", "Уровень 2", 28, R.drawable.case4, R.drawable.case4_ch));
		parenthesesList.add(new MSBTasks("5", "Level 3", "Уровень 3", 28, R.drawable.case5, R.drawable.case5_ch));

		rootFolderList.add(new MSBTasks("Removing parentheses", "Раскрой скобки", 28,R.drawable.scopes, R.drawable.scopes_ex, parenthesesList));

	    // The root passes -1 where every other node passes drawable resource IDs, and takes the
	    // full topic list as its children.
	    mMSBTasksAll =  new MSBTasks("root", "root", 31, -1, -1, rootFolderList);

	}

	/**
	 * Code string from the last initForActivity call; while it is null, getActivityInfo returns
	 * null.
	 */
	protected volatile String mActivityCode;
	protected volatile MSBTasks mMSBTasks;

	/**
	 * One bit per grade from 2 to 6, the same values gradeToMask returns: grade 2 gives 1, grade 6
	 * gives 16.
	 */
	protected static final int maskGr2 = 1;
	protected static final int maskGr3 = 2;
	protected static final int maskGr4 = 4;
	protected static final int maskGr5 = 8;
	protected static final int maskGr6 = 16;

	/**
	 * OR of the IDs mapped from each character of mActivityCode; 0 makes getWelcomePracticeString
	 * return an empty string.
	 */
	protected volatile int mTaskMask;
    protected volatile List<msbEngineClass> mClasses;
    protected volatile String mAccountID;

    /**
     * Account setup, account creation, fact delivery, error text and teardown are left to
     * subclasses; the void methods that take callbacks report their outcome through the callback
     * instead of a return value.
     */
    abstract void initWithAccountID(String accountID, Context ctx, msbEngCallBackWithError callback);
    abstract String getReportURL();
    abstract void initWithEmail(String email, String password, msbEngCallBackWithErrorAccountId callback);
    abstract void initForStudent(msbEngineStudent student);

    abstract String getWelcomeNameString();
    abstract void createAccount(String email, msbEngCallBackWithErrorAccountId callback);
    abstract void createAccountAnon(String email, msbEngCallBackWithErrorAccountId callback);
    abstract RespondData getNextFact();
    abstract void setRespond(RespondData rd);
    abstract String getErrorMessage();
    abstract void onDestroy();

	/**
	 * Builds a new list of class names in mClasses order, so position i here is the pos that
	 * getStudents expects for the same class.
	 */
	List<String> getClasses() {
        List<String> ret = Collections.synchronizedList(new ArrayList<String>());
		for(int i = 0; i < mClasses.size(); i++) {
			ret.add(mClasses.get(i).mClassName);
		}
		return  ret;
	}
    /**
     * Returns the class's own student list, not a copy; a pos outside mClasses throws
     * IndexOutOfBoundsException.
     */
    List<msbEngineStudent> getStudents(int pos) {
    	return mClasses.get(pos).mStudents;
	}
    /**
     * Stores the code, rebuilds mTaskMask from its characters, then calls the onInitForActivity
     * hook.
     */
    void initForActivity(String activityCode) {
		mActivityCode = activityCode;
		// With a null code the mask from the previous call is kept and the hook does not run.
		if(mActivityCode == null)
			return;
		// Cleared first so bits from an earlier code do not carry over into the new mask.
		mTaskMask = 0;
		for(int i = 0; i < mActivityCode.length(); i++) {
			// Each character is looked up as a one-character string; characters missing from the
			// map add nothing. For "pm", the mask becomes the ID for "p" OR the ID for "m".
			String c = mActivityCode.substring(i, i + 1);
			// "3" sets LCM3 and GCD3 on top of whatever its own map entry adds. GCD3 is the same bit as
			// DATA_TYPE_ALGEBRA, which getWelcomePracticeString checks.
			if(c.equals("3"))
				mTaskMask |= Utils.DATA_TYPE_LCM3 | Utils.DATA_TYPE_GCD3;
			UtilsActivityInfo ai = Utils.mLetter2ActivityInfo.get(c);
			if(ai != null)
				mTaskMask |= ai.ID;
		}
		// Runs only after the mask is complete, so an override can read the final mTaskMask.
		onInitForActivity();
	}
    /**
     * Empty by default; subclasses override it to react to a new activity code.
     */
    void onInitForActivity() {}
    /**
     * Returns the info for the first character of the code found in the map, or null when the code
     * is null or no character matches.
     */
    UtilsActivityInfo getActivityInfo() {
		if(mActivityCode == null)
			return null;
		for(int i = 0; i < mActivityCode.length(); i++) {
			String c = mActivityCode.substring(i, i + 1);
			UtilsActivityInfo ai = Utils.mLetter2ActivityInfo.get(c);
			if(ai != null)
				return ai;
		}
		return null;
	}
    /**
     * Returns the per-instance field mMSBTasks, not the static mMSBTasksAll; it stays null until
     * something assigns it.
     */
    MSBTasks getRootMSBTask() { return  mMSBTasks; }

	/**
	 * Shift binds looser than subtraction, so this is 1 << (grade - 2): grade 4 gives 1 << 2 = 4,
	 * maskGr4. Grades outside 2 to 6 give 0.
	 */
	protected static int gradeToMask(int grade) {
		if(grade >= 2 && grade <= 6)
			return (1 << grade - 2);
		return 0;
	}

	/**
	 * Picks the first entry in Utils.mActivityNames whose bits are all set in mTaskMask, so the
	 * order of that list decides which name is shown.
	 */
	public String getWelcomePracticeString(boolean isRussian) {
		if (mTaskMask == 0)
			return "";
		String suffix = "";
		for(ActivityNames a : Utils.mActivityNames) {
			// Subset test: an entry mask of 6 (binary 110) matches mTaskMask 7 (binary 111) but
			// not 5 (binary 101); an entry with mask 0 matches any non-zero mask.
			if((a.mask & mTaskMask) == a.mask) {
				// When the DATA_TYPE_ALGEBRA bit is set, any matched name gets the algebra suffix.
				if((mTaskMask & Utils.DATA_TYPE_ALGEBRA) != 0)
					suffix = isRussian ? " (Найди Неизвестное)" : " with Algebra";
				if(isRussian)
					return "Упражнение: \"" + a.RUSname + suffix + "\"";
				return "You are practicing \"" + a.ENname + suffix + "\"";
			}
		}
		// Reached when no entry's bits are all present in the mask.
		return "";
	}


}
