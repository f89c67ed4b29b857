/*
 * Hides a web view behind an indeterminate spinner while a page loads, and shows the view again
 * when loading finishes or fails. A failure is also reported in an OK dialog that shows the error
 * description.
 */
package org.calbevel;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class msbWebClient extends WebViewClient
{
	private final ProgressBar mProgressBar;
	private final WebView mWebView;
	private final Context mContext;

	public msbWebClient ( Context ctx, WebView wv, ProgressBar pb )
	{
		mWebView = wv;
		mProgressBar = pb;

		mProgressBar.setIndeterminate(true); // there is no need to follow the progress but just displaying a spinner
		mProgressBar.setVisibility(View.INVISIBLE);
		mContext = ctx;
	}

	@Override
	public void onPageStarted ( WebView view, String url, Bitmap favicon )
	{
		super.onPageStarted(view, url, favicon);

		mProgressBar.setVisibility(View.VISIBLE);
		// The view stays invisible until onPageFinished or onReceivedError makes it visible again.
		mWebView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPageFinished ( WebView view, String url )
	{
		super.onPageFinished(view, url);

		mProgressBar.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReceivedError ( WebView view, int errorCode, String description, String failingUrl )
	{
		super.onReceivedError(view, errorCode, description, failingUrl);

		// Restores the same state as a finished load, so the view is not left hidden after a
		// failure.
		mProgressBar.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);

		// The click handler is empty, so pressing OK triggers no further action from this class.
		Utils.showOKDialog(mContext, "Web view error", description, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick ( DialogInterface dialog, int which )
			{
			}
		});
	}
}
