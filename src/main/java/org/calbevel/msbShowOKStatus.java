/*
 * Shows a title and a message in auto-sizing text views and returns result 1 when OK is tapped.
 * The text comes from static fields, so setShowMessages must be called before the activity starts.
 * The last call wins, and the strings persist for later launches.
 */
package org.calbevel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class msbShowOKStatus extends Activity {
	final Context					context = this;
	protected volatile MainLayout	mMainL;
	protected volatile TextViewTextAutosize		mTitle;
	protected volatile TextViewTextAutosize		mMessage;
	/**
	 * These two view ids are passed as one group to MainLayout.addGroup in onCreate.
	 */
	protected static final int[] mainGroup = { R.id.error_hdr, R.id.error_msg };
	private static volatile String	mTitleStr, mMessageStr;
	
	/**
	 * Only stores the strings. A screen that is already showing is not updated; the strings are
	 * read in the next onCreate.
	 */
	static void setShowMessages(String title, String message) {
		mTitleStr = title;
		mMessageStr = message;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.msb_show_ok_status);
        mMainL = (MainLayout)findViewById( R.id.main_layout );
    	mTitle = (TextViewTextAutosize)findViewById(R.id.error_hdr);
    	mMessage = (TextViewTextAutosize)findViewById(R.id.error_msg);
    	mTitle.setTextFactor( 0.7 );
    	mTitle.setText( mTitleStr );
    	mMessage.setText( mMessageStr );
    	mMessage.setTextLen( 10 );
    	mMainL.addGroup( mainGroup );

    	final View bOK = findViewById( R.id.btOK );
    	bOK.setOnClickListener( new View.OnClickListener() {
       	public void onClick(View v) {
        	setResult( 1 );
        	finish();
       	}
   	});

    }
}
