/*
 * Lets the user pick a class or a student from lists kept in msbStatus, and stores the pick back
 * into msbStatus. While msbStatus.mSelectedClass is negative it lists class names; tapping one
 * stores its index and closes the screen with Utils.MSB_DONE_CODE after 200 ms. Otherwise it lists
 * msbStatus.mStudentsList; tapping a name stores that student and enables the start and report
 * buttons. The layout, button images and text sizes are chosen from the screen orientation and
 * height.
 */
package org.calbevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class msbSelectStudent extends Activity {
	final Context							context = this;
	volatile ImageButtonAutoSize			mStartButton;
	volatile ImageButtonAutoSize			mReportButton;
	private volatile boolean 				mLastChoose;
	/**
	 * The language is read once, when the class loads, so a locale change made later in the
	 * process is not picked up.
	 */
	private static final boolean			mRusLanguage = Locale.getDefault().getLanguage().equals("ru");
	private volatile int					startBtnImg;
	private volatile int					startBtnImg_dis;
	private volatile int					reportBtnImg;
	private volatile int					reportBtnImg_dis;
	
    private static String printLangStr(String engS, String rusS) {
    	return (mRusLanguage) ? rusS : engS;
    }
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if( msbStatus.isVerticalOrientation( this ) ) {
            setContentView(R.layout.msb_select_list_v);
            startBtnImg = R.drawable.select_activity_v;
            startBtnImg_dis = R.drawable.select_activity_dis_v;
            reportBtnImg = R.drawable.view_report_v;
            reportBtnImg_dis = R.drawable.view_report_dis_v;
        } else {
            setContentView(R.layout.msb_select_list_h);
            startBtnImg = R.drawable.select_activity_h;
            startBtnImg_dis = R.drawable.select_activity_dis_h;
            reportBtnImg = R.drawable.view_report_h;
            reportBtnImg_dis = R.drawable.view_report_dis_h;
        }
    	final boolean vertical = msbStatus.isVerticalOrientation( this );
    	// All size values below use integer division of the screen height. For example, a portrait
    	// screen 1920 px tall gives a 1920/28 = 68 px title, and a landscape screen 1080 px tall
    	// gives 1080/14 = 77 px.
    	final float ydpiFactor = vertical ? 1.0f : 0.5f;
    	final int	tDiv = vertical ? 28 : 14,
    				rtDiv = vertical ? 14 : 7,
    				btnDiv = vertical ? 10 : 7;
    	 
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	TextView nameLabel = (TextView)findViewById(R.id.name);
    	ListView lv = (ListView)findViewById(R.id.studentList);
    	nameLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX, metrics.heightPixels / tDiv );
    	
    	List<msbEngineStudent> sList = null;        
    	boolean allowAction = false;
    	
        // Clearing the student here means nothing chosen on an earlier visit counts until a row is
        // tapped, or until the single-row case below picks one.
        msbStatus.mSelectedStudent = null;
        
        if (msbStatus.mSelectedClass < 0) {
        	sList = Collections.synchronizedList( new ArrayList<msbEngineStudent>() );
        	
        	if ( msbStatus.mClassList != null )
        		for (int lp = 0; lp < msbStatus.mClassList.size(); lp++) { 
        			// Class names are wrapped in msbEngineStudent with -1 in both number slots, so
        			// the same row-building loop serves both lists.
        			sList.add( new msbEngineStudent(-1, msbStatus.mClassList.get( lp ), -1) );
        		}
        	
    		nameLabel.setText( printLangStr("Please Choose Your Class", "Пожалуйста выберите свой класс."));
    		mLastChoose = false;
        } else {
        	sList = msbStatus.mStudentsList;
	    	nameLabel.setText( printLangStr("Please Choose Your Name", "Пожалуйста выберите своё имя"));
	    	mLastChoose = true;
        }

        if ( !mLastChoose ) {
        	// The button bar is shown only for students, because choosing a class ends the screen
        	// at once.
        	findViewById(R.id.Buttons).setVisibility( View.GONE );
        }
        
        ListRowData[] rd = new ListRowData[ sList.size() ];
        String longestRow = "";
    	
        for (int lp = 0; lp < sList.size(); lp++) {
        	rd[lp] = new ListRowData();
        	rd[lp].mNormalImageID = R.drawable.empty;
        	rd[lp].mSelectedImageID = R.drawable.check;
        	rd[lp].text = sList.get(lp).mName;
        	// Only the name with the most characters is kept, and it is passed to setImageTextSize
        	// to size every row.
        	if ( rd[lp].text.length() > longestRow.length() )
        		longestRow = rd[lp].text;
        }
        
        // With exactly one row, the row starts checked and, for a student, the buttons start enabled.
        if (sList.size() == 1) { // If only one student in the list then select it automatically
        	rd[0].selected = true;
        	mSelectedPos = 0;
        	if ( mLastChoose )
        		msbStatus.mSelectedStudent = msbStatus.mStudentsList.get( mSelectedPos );
        	allowAction = true;
        }

        // The rows use 95% of the screen width, e.g. 1080 px gives 1026.
        int width = (int) (metrics.widthPixels * 0.95);

	    // The row size is the smaller of the height share and the dpi limit. For example, at 1920
	    // px and 400 ydpi in portrait, min(1920/14 = 137, 400) = 137.
	    SelectedRowAdapter.setImageTextSize( Math.min( metrics.heightPixels / rtDiv, (int) (metrics.ydpi * ydpiFactor) ), width, longestRow );
	    lv.setAdapter( new SelectedRowAdapter(this, rd) );
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    public void onItemClick(AdapterView<?> parent, View view,
    	                            int position, long id) {

        		// mPrevSelected remembers the row that shows the check image, so that only one row
        		// is checked at a time.
        		SelectedRowAdapter.RowHolder	holder = (SelectedRowAdapter.RowHolder)view.getTag();

           		if ( mPrevSelected != null ) {
       	        	// Clear previously selected
           			mPrevSelected.imgIcon.setImageResource( holder.rowData.mNormalImageID );
       	    		mPrevSelected = null;
       			}
           		
	    		// Set new selections
	    		holder.imgIcon.setImageResource( holder.rowData.mSelectedImageID );
	    		mPrevSelected = holder;
	        	mSelectedPos = position;

	    		if (position < 0) return;

	        	// In class mode the tapped list position becomes the class index, because the
	        	// class rows were built in the order of msbStatus.mClassList.
	        	if ( msbStatus.mSelectedClass < 0 ) {
	        		msbStatus.mSelectedClass = mSelectedPos;
	        	} else
	        		msbStatus.mSelectedStudent = msbStatus.mStudentsList.get( mSelectedPos );
	        	
	        	if ( !mLastChoose ) {
		       		 // The 200 ms delay leaves the check mark visible briefly before the activity
		       		 // closes.
		       		 new Handler().postDelayed(new Runnable(){
		       	           public void run() {
		       	        	setResult(Utils.MSB_DONE_CODE);
		       	        	finish();
		       	           }
		       			 }, 200);	        		
	        	} else {
	        		// The buttons are assigned further down in onCreate, and taps only arrive
	        		// after onCreate returns, so they are set by the time this runs.
	        		mStartButton.setEnabled( true );
	        		mStartButton.setImageResource(startBtnImg);
	        		mReportButton.setEnabled( true );
	        		mReportButton.setImageResource(reportBtnImg);
	        	}
    	    }
    	  });

        // For example, landscape at 1080 px and 400 ydpi gives min(1080/7 = 154, 200) = 154 px as
        // the button height limit.
        int extHeight = Math.min( metrics.heightPixels / btnDiv, (int) (metrics.ydpi * 0.5) );
        
    	mStartButton = (ImageButtonAutoSize)findViewById( R.id.startBtn );
    	mStartButton.setHeightLimits( extHeight );
    	mStartButton.setOnClickListener( new View.OnClickListener() {
	       	public void onClick(View v) {
	        	setResult(Utils.MSB_DONE_CODE);
	        	finish();
	       	}
	   	});

    	mReportButton = (ImageButtonAutoSize)findViewById( R.id.BtnReport );
    	mReportButton.setHeightLimits( extHeight );
    	mReportButton.setOnClickListener( new View.OnClickListener() {
	       	public void onClick(View v) {
        		// The report address comes from the engine and is opened by whatever app handles
        		// ACTION_VIEW for that URI.
        		startActivity( new Intent(Intent.ACTION_VIEW, 
        				Uri.parse( msbStatus.mEngine.getReportURL( ) )) );
	       	}
	   	});
    	
    	// Each button's enabled state and its image are always switched together, so a disabled
    	// button shows the _dis drawable.
    	mStartButton.setEnabled( allowAction );
    	mReportButton.setEnabled( allowAction );
    	if (allowAction) {
    		mStartButton.setImageResource(startBtnImg);
    		mReportButton.setImageResource(reportBtnImg);
    	} else {
    		mStartButton.setImageResource(startBtnImg_dis);
    		mReportButton.setImageResource(reportBtnImg_dis);    		
    	}
    }
    
   	volatile SelectedRowAdapter.RowHolder	mPrevSelected = null;
   	/**
   	 * Holds -1 until a row is picked, either by a tap or by the single-row case.
   	 */
   	private volatile int	mSelectedPos = -1;
	
}
