/*
 * Opens a language-specific web page once each time msbStatus.mShowJoke is set. If the flag is
 * false, the activity sets result 1 and finishes. Otherwise it clears the flag, configures a
 * WebView with a progress bar, and loads the page. The OK button also returns result 1.
 */
package org.calbevel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.Locale;

public class msbShowJoke extends Activity {
	private static final boolean	mRusLanguage = Locale.getDefault().getLanguage().equals("ru");

	
	static private String printLangStr(String engS, String rusS) {
		return mRusLanguage ? rusS : engS;
	}

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.msb_credit_explanation);

        if ( !msbStatus.mShowJoke ) {
        	setResult( 1 );
        	finish();
        }

        // Clearing the flag means a later launch closes straight away unless other code sets
        // mShowJoke to true again.
        msbStatus.mShowJoke = false;

        WebView wView = (WebView)findViewById( R.id.webView );
        wView.getSettings().setDefaultFontSize( msbStatus.defaultExplanationWindowFontSize );
        // Overview mode together with a wide viewport scales the page to fit the screen width.
        wView.getSettings().setLoadWithOverviewMode(true);
        wView.getSettings().setUseWideViewPort(true);
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
        wView.setWebViewClient( new msbWebClient( this, wView, pb ) );
        // The Russian URL is used when the default locale's language is "ru", and the English one
        // otherwise.
        wView.loadUrl( printLangStr("http://jokes-host.example/cgi-bin/joke.cgi"
        		,"http://jokes-host.example/RUS/cgi-bin/joke.cgi") );

    	final View bOK = findViewById( R.id.btOK );
    	bOK.setOnClickListener( new View.OnClickListener() {
       	public void onClick(View v) {
        	setResult(1);
        	finish();
       	}
   	});

    }
}
