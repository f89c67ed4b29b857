/*
 * An ArrayAdapter over ListRowData that binds each row's icon, background colour, text and text
 * size. setImageTextSize stores pixel sizes in static fields, so all adapters share them and they
 * should be set before the list binds. getView reuses recycled rows through the RowHolder kept in
 * each row's tag.
 */
package org.calbevel;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/*
 * List rows with an icon (normal or selected) and a text.
 * Each row keeps its RowHolder as the tag.
 */
class SelectedRowAdapter extends ArrayAdapter<ListRowData> {

	/**
	 * Icon size cap read by SquareImageView, and the row text size, both in pixels.
	 */
	static volatile int mImageSize_Pixels = 100;
	private static volatile int mTextSize_Pixels = 20;

	/**
	 * Holds the row's child views so a recycled row skips findViewById. rowData records which item
	 * the row shows now.
	 */
	static class RowHolder {
		ImageView imgIcon;
		TextView text;
		ListRowData rowData;
	}

	SelectedRowAdapter(Activity activity, ListRowData[] data){
		// The array backs the adapter, and getItem reads from it.
		super(activity, R.layout.msb_row, data);
	}

	/**
	 * The text gets the room beside the icon: min(width / length * 2, 80% of the row), as
	 * TextSizeMrg and TextViewTextAutosize do. For example, row 100, width 1000 and 30 characters
	 * give min(900 / 30 * 2 = 60, 80) = 60.
	 */
	static void setImageTextSize(int rowPx, int rowWidthPx, String longest){
		// Row height in pixels; the icon gets the full height of the row.
		mImageSize_Pixels = rowPx;
		// Starts at 80% of the row height: 100 px gives 80.
		int sz = rowPx * 4 / 5;
		// An empty longest string keeps the 80% value and avoids dividing by zero.
		if (longest.length() > 0)
			sz = Math.min(sz, (rowWidthPx - rowPx) / longest.length() * 2); //a character is half as wide as high
		mTextSize_Pixels = sz;
	}

	/**
	 * Null means a new row, which is inflated and given a holder. Otherwise the row is recycled
	 * and already carries its holder as its tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View row = convertView;
		RowHolder holder;
		if (row == null){
			row = LayoutInflater.from(getContext()).inflate(R.layout.msb_row, parent, false);
			holder = new RowHolder();
			holder.imgIcon = (ImageView)row.findViewById(R.id.rowIcon);
			holder.text = (TextView)row.findViewById(R.id.rowText);
			row.setTag(holder);
		}
		else{
			holder = (RowHolder)row.getTag();
		}
		ListRowData d = getItem(position);
		holder.rowData = d;
		// The selected flag picks which of the two icon resources is shown.
		holder.imgIcon.setImageResource(d.selected ? d.mSelectedImageID : d.mNormalImageID);
		row.setBackgroundColor(d.bkColor);
		holder.text.setText(d.text);
		// Set on every bind, so recycled rows pick up a size changed by setImageTextSize. The
		// pixel unit stops the value from being scaled again for screen density.
		holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize_Pixels);
		return row;
	}
}
