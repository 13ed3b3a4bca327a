/*
 * Shows the page whose address info.newWebviewURL holds when the screen is created, full screen
 * with no title bar and with JavaScript on.
 */
package belnovan.dm;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import belnovan.dm.info.info;

/**
 * Screen showing the page at info.newWebviewURL, whose links open inside it.
 */
public class WebViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newwebview);

		WebView web = (WebView) findViewById(R.id.webView1);
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links followed in the page loading in this view.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(info.newWebviewURL);
	}
}
