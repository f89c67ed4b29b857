/*
 * Shows a web page that explains credits, in Russian or English depending on the default locale.
 * The page loads in a WebView whose client, msbWebClient, is given the progress bar. The OK button
 * closes the screen with result code 1.
 */
package org.calbevel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.Locale;

public class msbCreditExplanation extends Activity {
	protected static final boolean mRusLanguage =
			Locale.getDefault().getLanguage().equals("ru");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msb_credit_explanation);
		WebView wv = (WebView) findViewById(R.id.webView);
		wv.getSettings().setDefaultFontSize(msbStatus.defaultExplanationWindowFontSize);
		// Overview mode together with a wide viewport scales the page to fit the screen width.
		wv.getSettings().setLoadWithOverviewMode(true); 
		wv.getSettings().setUseWideViewPort(true);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		wv.setWebViewClient(new msbWebClient(this, wv, progressBar));
		if(mRusLanguage) {
			wv.loadUrl("http://numberdrills.example/RUS/credit_explanation.html");
		} else {
			wv.loadUrl("http://numberdrills.example/credit_explanation.html");
		}
		
		findViewById(R.id.btOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				setResult(1);
				finish();					
			}
		});
	}
}
