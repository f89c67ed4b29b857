/*
 * Nodes are built into a full tree through the two public constructors, one for leaf tasks and one
 * for folders. The copying constructor then makes a filtered copy for one mask. Whether a node is
 * a folder depends only on nextLevel being non-null, not on symbol. rowData is the only field that
 * can change after construction, and it is volatile so other threads see its latest value.
 */
package org.calbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * One node of the task tree: a leaf task with its symbol, or a folder
 * with its nextLevel list. mask holds the grade bits the node is shown for.
 */
class MSBTasks {
	final String symbol;
	final String ENname;
	final String RUSname;
	final int mask;
	final int normResId;
	final int selResID;
	final List<MSBTasks> nextLevel;
	volatile ListRowData rowData;

	MSBTasks(String symbol, String ENname, String RUSname, int mask, int normResId, int selResID){
		this(symbol, ENname, RUSname, mask, normResId, selResID, null);
	}

	MSBTasks(String ENname, String RUSname, int mask, int normResId, int selResID, List<MSBTasks> nextLevel){
		this(null, ENname, RUSname, mask, normResId, selResID, nextLevel);
	}

	private MSBTasks(String symbol, String ENname, String RUSname, int mask, int normResId, int selResID, List<MSBTasks> nextLevel){
		this.symbol = symbol;
		this.ENname = ENname;
		this.RUSname = RUSname;
		this.mask = mask;
		this.normResId = normResId;
		this.selResID = selResID;
		this.nextLevel = nextLevel;
	}

	/**
	 * Copies the tree under all, keeping only children with a bit of mask. A dropped folder hides
	 * its children, and a folder left empty is dropped too. all itself is not changed.
	 */
	MSBTasks(int mask, MSBTasks all){
		// The node's own values are copied unchanged. A folder gets a new synchronized list, and a
		// leaf keeps null, so the folder test still works on the copy.
		this(all.symbol, all.ENname, all.RUSname, all.mask, all.normResId, all.selResID,
				all.nextLevel == null ? null : Collections.synchronizedList(new ArrayList<MSBTasks>()));
		if (all.nextLevel == null)
			return;
		// Iterating a Collections.synchronizedList requires holding its lock, and the copies made
		// here use such lists.
		synchronized (all.nextLevel){
			for (MSBTasks t : all.nextLevel){
				// The root's own mask is never tested, only its children's. With mask 0b0100, a
				// child with mask 0b0110 is kept and one with 0b0001 is skipped together with
				// everything below it.
				if ((t.mask & mask) != 0){
					MSBTasks c = new MSBTasks(mask, t);
					// A leaf (null list) is always added. A folder is added only if at least one
					// of its children survived the filter.
					if (c.nextLevel == null || !c.nextLevel.isEmpty())
						nextLevel.add(c);
				}
			}
		}
	}
}
