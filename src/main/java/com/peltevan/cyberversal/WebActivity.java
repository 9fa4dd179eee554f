/*
 * Shows one web page in a WebView; the URL comes from the starting intent's extra.
 */
package com.peltevan.cyberversal;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page whose URL is passed under WEB_URL. Links followed on the page stay in this view;
 * back closes it.
 */
public class WebActivity extends Activity {

	/**
	 * Intent extra key for the URL to show; it is read once when the activity is created.
	 */
	public static String WEB_URL = WebActivity.class.getName() + ".WEB_URL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity_layout);

		WebView webView = (WebView) findViewById(R.id.webview);
		// Setting a client is what keeps navigation inside the WebView; without one, a followed
		// link would be handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(WEB_URL));
	}
}
