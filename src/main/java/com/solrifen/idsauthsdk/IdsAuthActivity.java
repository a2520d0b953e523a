/*
 * Shows a login screen for an OAuth-style flow, made of a code-built title bar with a cancel
 * button above a WebView. The WebView loads the server's auth page for the app id given in the
 * launching Intent. When a finished page load lands on the server's mobile default page carrying a
 * mobile_token, the token is posted with the app id to the userProfile endpoint. The response text
 * and the token are then returned to the caller through setResult, and the activity finishes.
 * onCreate must call initViews before initFromIntent, because the WebView setup and the click
 * listener use the views that initViews creates.
 */
package com.solrifen.idsauthsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import network.http.async.client.AsyncClient;
import network.http.async.client.TextResponseHandler;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import cz.msebera.android.httpclient.Header;

@NBSInstrumented
public class IdsAuthActivity extends Activity {
	public TextView cancelButton;
	public TextView titleView;
	public WebView webView;
	/**
	 * Guards against fetching the profile more than once when the token page finishes loading
	 * repeatedly. It is reset whenever the intent is read.
	 */
	public boolean tokenObtained = false;
	public String oauthUrl = "";
	public String oauthAppId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initFromIntent();
	}

	@JavascriptInterface
	public String getAndroidSysVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// Sizes are converted from dp so that the bar and padding keep the same physical size
		// across screen densities.
		int paddingSize10 = dpToPx(this, 10);
		int navigationHeight = dpToPx(this, 45);
		cancelButton = new TextView(this);
		RelativeLayout.LayoutParams cancelButtonLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cancelButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		cancelButtonLayout.leftMargin = paddingSize10;
		cancelButton.setLayoutParams(cancelButtonLayout);
		cancelButton.setPadding(paddingSize10, paddingSize10, paddingSize10,
				paddingSize10);
		cancelButton.setTextColor(Color.argb(170, 2, 168, 244));
		cancelButton.setTextSize(14);
		cancelButton.setText("取消");
		titleView = new TextView(this);
		RelativeLayout.LayoutParams titleViewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(titleViewLayout);
		titleView.setPadding(paddingSize10, paddingSize10, paddingSize10,
				paddingSize10);
		titleView.setTextColor(Color.argb(170, 2, 168, 244));
		titleView.setTextSize(16);
		titleView.setText("登录");
		RelativeLayout navigationView = new RelativeLayout(this);
		navigationView.setBackgroundColor(Color.rgb(247, 248, 252));
		navigationView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, navigationHeight));
		navigationView.addView(cancelButton);
		navigationView.addView(titleView);

		webView = new WebView(this);
		LinearLayout.LayoutParams webViewLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(webViewLayout);

		LinearLayout contentView = new LinearLayout(this);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setBackgroundColor(Color.WHITE);
		contentView.addView(navigationView);
		contentView.addView(webView);

		// The vertical LinearLayout gives the fixed-height bar its 45dp first, and the
		// MATCH_PARENT WebView fills the rest of the screen.
		setContentView(contentView);

	}

	public int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 45dp at a
		// density of 1.5 gives 67.5 + 0.5, which becomes 68.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 初始化WebView
	 */
	private void setupWebView() {
		WebSettings settings = webView.getSettings();
		webView.setVerticalScrollBarEnabled(true);
		// 设置WebView可触摸放大缩小
		settings.setBuiltInZoomControls(true);
		// 设置WebView使用JavaScript脚本
		settings.setJavaScriptEnabled(true);

		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(false);
		settings.setDefaultTextEncodingName("utf-8");

		// Pages are always fetched from the network, and no passwords or form data are stored by
		// the WebView.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheMaxSize(10);
		settings.setAppCacheEnabled(false);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);

		// Exposes this activity to page JavaScript, so getAndroidSysVersion becomes callable from
		// the auth pages.
		webView.addJavascriptInterface(this, "android_mamp");
		NBSWebLoadInstrument.setWebViewClient(webView,new NBSWebViewClient() {
			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			  super.doUpdateVisitedHistory(view,url,isReload);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
			  
			  super.onPageFinished(view,url);
				// The token is taken only from finished loads of the default page under the
				// configured oauthUrl. Other pages are ignored.
				if (url.startsWith(oauthUrl + "/mobile/default.html")) {
					if (!tokenObtained && url.contains("mobile_token=")) {
						// The limit of 2 keeps everything after the first "mobile_token=". For
						// example, "...default.html?mobile_token=abc&x=1" yields "abc&x=1".
						String token = url.split("mobile_token=", 2)[1];
						// The flag is set before the request starts, so a repeat finish event for
						// the same URL cannot trigger a second fetch.
						tokenObtained = true;
						fetchUserProfile(token);
					}
				}
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				return super.shouldOverrideKeyEvent(view, event);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			  
				// Every navigation is loaded into this same WebView, and returning true stops the
				// system from handing the URL to another app.
				try {
					webView.loadUrl(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			  
				 // Any certificate error cancels the load, so pages with invalid certificates are
				 // never shown.
				 handler.cancel();
			}

		});
		// Starts the flow. The server is expected to redirect from here until it reaches the
		// default page that carries the token.
		webView.loadUrl(oauthUrl + "/mobile/auth?appId=" + oauthAppId);
	}

	private void initFromIntent() {
		// Both values come from the Intent that started the activity and are used to build every
		// URL in this class.
		oauthUrl = getIntent().getStringExtra("oauthUrl");
		oauthAppId = getIntent().getStringExtra("oauthAppId");
		tokenObtained = false;
		setupWebView();
		// Finishing here sets no result, so the caller receives the default RESULT_CANCELED and no
		// extras.
		cancelButton.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * The response is delivered through callbacks, and each callback ends the activity after it
	 * sets the result.
	 */
	private void fetchUserProfile(final String token) {
		AsyncClient client = new AsyncClient();
		RequestParams params = new RequestParams();
		params.put("appId", this.oauthAppId);
		params.put("token", token);
		client.request(oauthUrl + "/mobile/userProfile", params,
				new TextResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers,
							String s1) {
						Intent intent = new Intent();
						// The raw response body is passed back unparsed under "userProfile".
						intent.putExtra("userProfile", s1);
						intent.putExtra("token", token);
						IdsAuthActivity.this.setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void onFailure(int i, Header[] headers,
							String s1, Throwable throwable) {
						Intent intent = new Intent();
						// A failure is also reported as RESULT_OK, with the exception message in
						// the "userProfile" slot, so the caller can tell the two outcomes apart
						// only by the content.
						intent.putExtra("userProfile", throwable.getMessage());
						intent.putExtra("token", token);
						IdsAuthActivity.this.setResult(RESULT_OK, intent);
						finish();
					}
				});
	}
}
