/*
 * Shows one level of a nested task tree as a list of selectable rows, so the user can move into
 * groups and pick activities to practise. The level on screen is the nextLevel of the last entry
 * in the shared msbStatus.mTasks stack. Tapping a group row pushes that group and rebuilds the
 * list, and Back pops it. The symbols of the selected rows are joined into a result string, which
 * enables the start button and, on start, is stored in msbStatus.mSelectedActivity. onCreate must
 * assign mList and mStartButton before initList runs.
 */
package org.calbevel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class msbChooseActivity extends Activity {
	/**
	 * Read once when the class loads, so the language stays fixed for the life of the process.
	 */
	private static final boolean mRusLanguage =
			Locale.getDefault().getLanguage().equals("ru");
	volatile ImageButtonAutoSize mStartButton;
	volatile ListView mList;
	/**
	 * Items of the level on screen; their rowData objects carry the selection state that
	 * calcResStr reads.
	 */
	volatile List<MSBTasks> mItems;
	final Context context = this;
	
	/**
	 * Rebuilds the list from the top of the task stack. If the stack is empty or the top has no
	 * nextLevel, it returns early and the list keeps its old adapter.
	 */
	private void initList() {
		if(msbStatus.mTasks == null || msbStatus.mTasks.size() == 0) {
			return;
		}
		mItems = msbStatus.mTasks.get(msbStatus.mTasks.size()-1).nextLevel;
		if(mItems == null) {
			return;
		}
		
		// set up the list
		
		int numVisible = msbStatus.isVerticalOrientation(this) ? 10 : 7;
		
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);		
 
		// Each item gets a new ListRowData here, so every selection is cleared whenever a level is
		// rebuilt, including after Back.
		ListRowData[] data = new ListRowData[mItems.size()];
		String longestString = "";

		for (int i = 0; i < mItems.size(); i++) {
			// IN: data[i].mSelectedImageID, data[i].mNormalImageID, data[i].text
			// OUT: mItems.get(i).rowData
			data[i] = new ListRowData();
			mItems.get(i).rowData = data[i];
			data[i].mNormalImageID = mItems.get(i).normResId;
			data[i].mSelectedImageID = mItems.get(i).selResID;

			if(mRusLanguage) {
				data[i].text = mItems.get(i).RUSname;
			}
			else {
				data[i].text = mItems.get(i).ENname;
			}

			// The longest label, counted in characters, goes to setImageTextSize together with the
			// row size.
			if(data[i].text.length() > longestString.length()) {
				longestString = data[i].text;
			}
			// Items without a nextLevel are leaves and get a different background colour from
			// groups.
			if(mItems.get(i).nextLevel == null) {
				data[i].bkColor = Utils.CHOOSE_ACTIVITY_COLOR_LEAVE;
			}
			else {
				data[i].bkColor = Utils.CHOOSE_ACTIVITY_COLOR_GROUP;
			}
		}
		
		// The row size is the smaller of screen height divided by the visible row count and half
		// an inch, since ydpi is pixels per inch. For example, 1920 px in portrait / 10 gives 192,
		// and 0.5 * 480 dpi gives 240, so 192 is used.
		int rowImageTextSize = Math.min(dm.heightPixels / numVisible,(int) (0.5 * dm.ydpi));
		int rowImageTextWidth = (int) (0.95 * dm.widthPixels);
		SelectedRowAdapter.setImageTextSize(rowImageTextSize,rowImageTextWidth,longestString);

		
		mList.setAdapter(new SelectedRowAdapter(this, data));
		updateStartButton();
	}
	
	/**
	 * Called after every rebuild and every tap, so the button state always matches the current
	 * selection.
	 */
	private void updateStartButton() {
		String resultString = calcResStr();
		if(checkResStr(resultString)) {
			mStartButton.setEnabled(true);
			mStartButton.setImageResource(R.drawable.start_training);
		}
		else {
			mStartButton.setEnabled(false);
			mStartButton.setImageResource(R.drawable.start_training_dis);
		}	
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msb_choose_activity);
    	
    	int screenDivForFont; // screen height divisor for the title font
    	int numVisible; // number of visible levels
    	if(msbStatus.isVerticalOrientation(this)) {
    		screenDivForFont = 25;
    		numVisible = 10;
    	} 
    	else {
    		screenDivForFont = 14;
    		numVisible = 7;
    	}
    	
    	DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        TextView text = (TextView) findViewById(R.id.name);
        // The title size is in raw pixels, for example 1920 / 25 = 76 px in portrait.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,dm.heightPixels / screenDivForFont);
        mList = (ListView) findViewById(R.id.activityList);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, final int position, long id) {
				// The holder's rowData is the same object as the item's rowData, so toggling it
				// here is what calcResStr later sees.
				SelectedRowAdapter.RowHolder rh = (SelectedRowAdapter.RowHolder)v.getTag();
				rh.rowData.selected = !rh.rowData.selected;
				if(rh.rowData.selected) {
					rh.imgIcon.setImageResource(rh.rowData.mSelectedImageID);
				}
				else {
					rh.imgIcon.setImageResource(rh.rowData.mNormalImageID);
				}

				if(rh.rowData.selected) {
					// if sub-activities are available show them
					rh.imgIcon.setImageResource(rh.rowData.mSelectedImageID);
					// Only groups go deeper. The bounds check guards against positions outside
					// mItems. The pushed group becomes the new top, and the delayed initList then
					// shows its children.
					if(position >=0 && position < mItems.size() && mItems.get(position).nextLevel != null) {
						msbStatus.mTasks.add(mItems.get(position));
						new Handler().postDelayed(new Runnable() {
			                @Override
			                public void run() {
			                	// slight delay before going to the next level is visually better
				        		initList();
			                }
			            }, 200);
					}
				}
				else {
					// if the item is no longer selected
					rh.imgIcon.setImageResource(rh.rowData.mNormalImageID);
				}
				updateStartButton();
			}
        });
                
        mStartButton = (ImageButtonAutoSize) findViewById(R.id.startBtn);
        // The same formula as the list row size, so the button height limit matches a row.
        int rowHeightByDisplay = dm.heightPixels / numVisible;
        int rowHeightByFont = (int) (0.5 * dm.ydpi);
        mStartButton.setHeightLimits(Math.min(rowHeightByDisplay,rowHeightByFont));
        mStartButton.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				// Recomputed on each click rather than relying on the button's enabled state.
				String resStr = calcResStr();
				if(checkResStr(resStr)) {
					msbStatus.mSelectedActivity = resStr;
					setResult(Utils.MSB_DONE_CODE);
					finish();					
				}
				else {
					String info = "";
					if (mRusLanguage) {
						info = "Пожалуйста, выберите упражнение.";
					} else {
						info = "Please select activity you are going to practice.";
					}
					Utils.showOKDialog(context, "Info", info, null);
				}


			}            	
        }); 
        initList();
    }
    
    /**
     * Joins the symbols of the selected items in list order and skips items without rowData or a
     * symbol. For example, selected items with symbols "A" and "B" give "AB".
     */
    private String calcResStr() {
    	String resultString = "";
    	for(MSBTasks t : mItems) {
    		if(t.rowData != null && t.rowData.selected && t.symbol != null) {
    			resultString += t.symbol;
    		}
    	}
    	return resultString;
    }
    
    private boolean checkResStr(String str) {
    	// Rejects an empty string and the single string "A". "AB" passes.
    	if((str.length() != 0) && !(str.equals("A"))) {
    		return true;
    	}
    	return false;
    }

    @Override
    public void onBackPressed() {
    	// At the root level, with one or zero entries on the stack, Back cancels the screen.
    	// Otherwise it pops the level and redraws the parent with its selections cleared.
    	if(msbStatus.mTasks.size() < 2) {
        	setResult(RESULT_CANCELED);
    		finish();
    	}
    	else {
    		msbStatus.mTasks.remove(msbStatus.mTasks.size()-1);
    		initList();
    	}
    		
    }
}
