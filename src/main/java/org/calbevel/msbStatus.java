/*
 * Holds process-wide state shared by the activities as static volatile fields, plus an orientation
 * check. Volatile makes each reference assignment visible across threads, but it does not guard
 * the contents of the lists.
 */
package org.calbevel;

import android.content.Context;
import android.content.res.Configuration;

import java.util.List;

public class msbStatus {

	/**
	 * Any orientation other than landscape, including undefined, counts as vertical.
	 */
	static boolean	isVerticalOrientation( Context cntx ) {
	    return cntx.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	static volatile int			layoutId = -1;
	static volatile int			displayDpi = 250; 
	static volatile int			defaultExplanationWindowFontSize = 16;
	static volatile msbEngineAbstract	mEngine;
	static volatile List<String> 			mClassList;
	/**
	 * A negative value means no class is chosen, and msbSelectStudent then lists classes.
	 * Otherwise it holds an index into mClassList.
	 */
	static volatile int						mSelectedClass = -1;
	static volatile msbEngineStudent		mSelectedStudent;
	static volatile List<msbEngineStudent>	mStudentsList;
	static volatile boolean					mNeedToSaveAccountID;
	/**
	 * msbShowJoke reads this flag and clears it.
	 */
	static volatile boolean					mShowJoke;
	static volatile List<MSBTasks> 			mTasks;
	static volatile String					mSelectedActivity;
	static volatile String					mAccountID;
	static volatile int						mCredits;
}
