/*
 * Shows the web page named by the intent's "url" extra in this screen's WebView, with the "title"
 * extra as the header text when it is non-empty. The right navigation button is hidden and the
 * left one gets a different image. Links followed inside the page load in the same WebView.
 */
package com.privalio.mian.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.privalio.mian.R;
import com.privalio.mian.injector.InjectLayer;
import com.privalio.mian.injector.V;
import com.privalio.mian.ui.base.BaseActivity;

/**
 * 广告跳转页面
 *
 */
@InjectLayer(layoutResID = R.layout.activity_ad)
public class AdActivity extends BaseActivity {
	@V
	private WebView webView;
	String url;
	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		btn_right.setVisibility(View.GONE);
		((ImageButton) btn_left)
				.setImageResource(R.drawable.selector_nav_clean);

		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title))
			txt_title.setText(title);
		WebViewClient webViewClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true marks the navigation as handled, so
				// every followed link stays in this WebView.
				webView.loadUrl(url);
				return true;
			}
		};
		// With a missing or empty url, no client is set and nothing is loaded, so the view stays
		// blank.
		if (!TextUtils.isEmpty(url)) {
			webView.setWebViewClient(webViewClient);
			webView.loadUrl(url);
		}
	}

}
