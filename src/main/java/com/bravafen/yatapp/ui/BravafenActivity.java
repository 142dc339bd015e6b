/*
 * Shows one web page in a WebView under a toolbar with a back icon, titled from the launching
 * intent.
 */
package com.bravafen.yatapp.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;

/**
 * A web page: loads the "kdurl" extra (may be null) under the "name" extra as title.
 */
public class BravafenActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bravafen);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		tvTitle.setText(getIntent().getStringExtra("name"));
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.tb_back);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
		// browser app.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("kdurl");
		// Without a url the WebView simply stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
