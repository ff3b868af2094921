/*
 * Shows a web page whose title, URL, shop and service values come from intent extras, with a
 * progress bar and an optional buy button. The inner WebChromeClient subclass drives the progress
 * bar, and an android.webkit.WebViewClient keeps link clicks inside the WebView. The header back
 * controls step back through web history, but two presses within 600 ms close the page. The buy
 * button opens ServicePayActivity; when it returns result code 100, this activity passes 100 to
 * its own caller and closes.
 */
package com.zenveria.android.vdj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenveria.android.vdj.ParentActivity;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.activitys.ServicePayActivity;

/**
 * 商家服务费页面
 * 
 */
public class WebShopServiceActivity extends ParentActivity {
	ProgressBar bar;
	/**
	 * Set in onCreate_header; goBack and onKeyDown both read it.
	 */
	WebView controlsView = null;
	TextView tvTab;
	@SuppressWarnings("unused")
	String title;
	/**
	 * Time of the last goBack call, used for the 600 ms double-press close.
	 */
	long exitTime;

	/**
	 * Copied from the intent and passed unchanged to ServicePayActivity; get_type also decides
	 * whether the buy button shows.
	 */
	String get_type, add_type, shop_id, empower_id;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.out_right);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		setContentView(R.layout.activity_web_shopservice);
		Intent i = getIntent();
		bar = (ProgressBar) findViewById(R.id.myProgressBar_webView_shopservice);
		tvTab = (TextView) findViewById(R.id.tv_web_shopservice_tab);
		// The header runs first so that controlsView is set before any listener can call goBack.
		onCreate_header(i);
		onCreate_monitor();

	}

	/**
	 * 初始化头部控件
	 * 
	 * @param i
	 */
	private void onCreate_header(Intent i) {
		tvTab.setText(i.getStringExtra("tab"));
		String url = i.getStringExtra("url");
		get_type = i.getStringExtra("get_type");
		add_type = i.getStringExtra("add_type");
		shop_id = i.getStringExtra("shop_id");
		empower_id = i.getStringExtra("empower_id");
		// 只展示网页（关于我们、协议、广告）时没有可购买的服务
		findViewById(R.id.button_web_shopservice).setVisibility(get_type == null ? View.GONE : View.VISIBLE);
		controlsView = ((WebView) findViewById(R.id.webView__shopservice));
		// This is the inner WebViewClient class below, which extends WebChromeClient, not the
		// android.webkit class.
		controlsView.setWebChromeClient(new WebViewClient());
		controlsView.getSettings().setDefaultTextEncodingName("utf-8");
		try {
			controlsView.loadUrl(url);
			controlsView.setWebViewClient(new android.webkit.WebViewClient() {
				// Loading the URL in the same view and returning true keeps navigation inside the
				// WebView, which builds the history that goBack walks.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 监听
	 */
	private void onCreate_monitor() {
		findViewById(R.id.iv_web_shopservice_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		findViewById(R.id.textView_web_shopservice_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		findViewById(R.id.button_web_shopservice).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 100; onActivityResult checks only the result code.
				startActivityForResult(
						new Intent(WebShopServiceActivity.this, ServicePayActivity.class).putExtra("get_type", get_type).putExtra("add_type", add_type)
								.putExtra("shop_id", shop_id).putExtra("empower_id", empower_id), 100);
				overridePendingTransition(R.anim.in_right, 0);
			}
		});
	}

	/** 回退 */
	private void goBack() {
		// Example: a press at t=1000 sets exitTime to 1000; a press at t=1400 (400 ms later)
		// closes the page even when web history remains, and a press at t=1700 (700 ms later)
		// would step back instead.
		if (System.currentTimeMillis() - exitTime < 600) {
			finish();
			overridePendingTransition(0, R.anim.out_right);
		} else {
			// With no web history, a single press closes the page.
			if (!controlsView.canGoBack()) {
				finish();
				overridePendingTransition(0, R.anim.out_right);
			} else {
				controlsView.goBack();
			}
		}
		// Updated on every call, including the ones that finish.
		exitTime = System.currentTimeMillis();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 is handled; any other result leaves the page open.
		switch (resultCode) {
		case 100:
			setResult(100);
			finish();
			overridePendingTransition(0, R.anim.out_right);
			break;
		}
	}

	/**
	 * 连接状态
	 */
	private class WebViewClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Below 100 the bar is shown again if hidden, so it reappears for each new page load.
			if (newProgress == 100) {
				bar.setVisibility(View.GONE);
			} else {
				if (View.GONE == bar.getVisibility())
					bar.setVisibility(View.VISIBLE);
				bar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	/** 回退 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With web history, a back key within 600 ms of the last goBack call falls through to
		// default handling. Otherwise the WebView steps back and the event is consumed. Without
		// history the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && controlsView.canGoBack()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (System.currentTimeMillis() - exitTime < 600) {
					return super.onKeyDown(keyCode, event);
				}
				if (controlsView.canGoBack()) {
					controlsView.goBack();
					return true;
				}
			} else {
				exitTime = System.currentTimeMillis();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 结束当前的Activity */
	@Override
	public void finish() {
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		// All views are removed from the window's decor view before the activity finishes.
		view.removeAllViews();
		super.finish();
	}

}
