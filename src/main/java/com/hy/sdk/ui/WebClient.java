/*
 * Keeps every link inside the float view's web view by loading it there and returning true. On a
 * load error it logs the error code, description and URL, shows the ball view again and ends the
 * loading indicator. When a page finishes, it hides the ball, shows the shared page view and ends
 * loading.
 */
package com.hy.sdk.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hy.mid.MidLog;
import com.hy.mid.MidUtils;

class WebClient extends WebViewClient
{
	final FloatView owner;
	final FloatView ball;

	WebClient(FloatView owner, FloatView ball)
	{
		this.owner = owner;
		this.ball = ball;
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Loads into owner.webView rather than the view passed in, and returns true so the WebView
		// does not handle the URL itself.
		owner.webView.loadUrl(url);
		return true;
	}


	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		super.onReceivedError(view, errorCode, description, failingUrl);
		MidLog.dumpR(String.format("errorCode: %d, description: %s, failingUrl: %s", errorCode, description, failingUrl));

		ball.setVisibility(View.VISIBLE);
		MidUtils.getInstance().loadingEnd();
	}

	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);

		ball.setVisibility(View.INVISIBLE);
		FloatView.pageView.setVisibility(View.VISIBLE);

		MidUtils.getInstance().loadingEnd();
	}
}
