/*
 * A LinearLayout that keeps TextSizeMrg groups of child views and makes each group recompute its
 * shared font size after every layout pass. Groups are registered through addGroup once the child
 * views exist, and updateGroup recomputes one group on demand. The group list is synchronized
 * because groups may be added while onLayout walks the list.
 */
package org.calbevel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Layout that keeps groups of TextSizeMrgClient views.
 * All views of a group get the same font size, recalculated on every layout.
 */
public class MainLayout extends LinearLayout {

	/**
	 * Only ever appended to, so an index returned by addGroup stays valid for the life of the
	 * layout.
	 */
	private final List<TextSizeMrg> mGroups = Collections.synchronizedList(new ArrayList<TextSizeMrg>());

	public MainLayout(Context context) {
		super(context);
	}

	public MainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Makes a group of the views below this layout with the given ids. Ids not found and views
	 * that are no TextSizeMrgClient are skipped. Returns the group's index for updateGroup.
	 */
	int addGroup(int[] ids){
		// findViewById searches this layout and its descendants. A missing id returns null, which
		// fails instanceof, so it is skipped.
		TextSizeMrg grp = new TextSizeMrg();
		for (int id : ids){
			View v = findViewById(id);
			if (v instanceof TextSizeMrgClient)
				grp.addClient((TextSizeMrgClient)v);
		}
		mGroups.add(grp);
		// The group was just appended, so it is at size - 1. Two threads adding at once could both
		// read the larger size.
		return mGroups.size() - 1;
	}

	void updateGroup(int idx){
		// idx must be a value returned by addGroup; any other value throws
		// IndexOutOfBoundsException.
		mGroups.get(idx).recalculateFontSizes();
		// Asks for a layout pass so the new sizes are drawn; onLayout will then recompute every
		// group once more.
		requestLayout();
	}

	/**
	 * Sizes are known only after layout. A changed font size requests another layout, so the
	 * sizes settle once they stop changing.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The children must be positioned before the groups can read their sizes. The list lock is
		// held while iterating so a concurrent addGroup cannot break the loop.
		super.onLayout(changed, l, t, r, b);
		synchronized (mGroups){
			for (TextSizeMrg grp : mGroups)
				grp.recalculateFontSizes();
		}
	}
}
