/*
 * A mutable holder for one list row: the two icon resource ids, text, background colour and
 * selected flag that the adapter reads on every bind.
 */
package org.calbevel;

/*
 * Data of one row shown by SelectedRowAdapter
 */
class ListRowData {
	int mNormalImageID;
	int mSelectedImageID;
	String text;
	int bkColor;
	boolean selected;

	ListRowData(){
	}
}
