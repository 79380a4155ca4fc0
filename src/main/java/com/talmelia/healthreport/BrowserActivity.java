/*
 * Shows a health report, or any page a caller passes in, in a WebView with a back button and, for
 * some reports, a share button. Each onResume runs buildURL, which either takes the caller's URL
 * from the intent or builds a month, week or 24-hour report URL from the userid, type and token
 * extras. It then wires the buttons and calls initWebView to configure and load the page. The
 * WebViewClient stores each navigation it intercepts in pageUrl, which the share button reads to
 * build a month or week share link. The ShareMe it creates is kept in mShareMe so activity results
 * and destruction can be passed on to it.
 */
package com.talmelia.healthreport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.ShareMe;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.Util;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class BrowserActivity extends Activity {

	private static final String TAG = BrowserActivity.class.getSimpleName();
	/**
	 * Intent extra keys: a non-empty TARGET_URL switches buildURL into plain-page mode,
	 * TARGET_TITLE fills the header text, and NO_SHARE_BAR hides the share button in report mode.
	 */
	public static final String TARGET_URL = "brower_target_url";
	public static final String TARGET_TITLE = "brower_target_title";
	public static final String NO_SHARE_BAR = "no_share_bar";
	private WebView webView;
	private ProgressBar progressBar;
	private String url;
	/**
	 * Starts empty, so the share button does nothing until the WebViewClient records a navigation
	 * here.
	 */
	private String pageUrl = "";
	private TextView tv;
	private String userId;
	private String type;
	private String token;
	private String weekUrl = "http://report.example/wechat/forWeekReport.do?";
	private String monthUrl = "http://report.example/wechat/forMonthReport.do?";
	/**
	 * The {token} and {userId} placeholders are replaced in buildURL, unlike the month and week
	 * URLs, which get query parameters appended.
	 */
	private String report_24Url = "http://report.example/wechat/app/24report.do?token={token}&userId={userId}";
	private ShareMe mShareMe;
	/**
	 * Set in buildURL and used as the Context for analytics and ShareMe inside the click handlers.
	 */
	private BrowserActivity instance;

	private ImageView shareBar;
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call has to stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_browser);
		// Picks the own-report analytics event when the data being shown belongs to the logged-in
		// user, and the friend-report event otherwise.
		if(KApplication.curShowDataID == LoginUtil.getCurrentUserId()) {
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_MY_HEALTH_REPORT_DETAIL);
		} else {
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_FRIEND_HEALTH_REPORT_DETAIL);
		}
		shareBar = (ImageView) findViewById(R.id.share_bar);
		back = (ImageView) findViewById(R.id.btn_top_left_activity_health_data);
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private void buildURL() {
		try {
			instance = this;
			Intent intent = getIntent();
			String targetUrl = intent.getStringExtra(TARGET_URL);
			String targetTitle = intent.getStringExtra(TARGET_TITLE);
			boolean hideShareBar = intent.getBooleanExtra(NO_SHARE_BAR, false);
			if (!TextUtils.isEmpty(targetTitle)) {
				this.tv = (TextView) findViewById(R.id.tv);
				this.tv.setText(targetTitle);
			}
			// A missing or empty TARGET_URL means report mode, where the URL is assembled from the
			// userid, type and token extras.
			if (targetUrl == null
					|| TextUtils.isEmpty(targetUrl)) {
				userId = intent.getStringExtra("userid");
				type = intent.getStringExtra("type");
				token = intent.getStringExtra("token");
				
				// Each branch needs a non-empty userId and token; with any other type, url keeps
				// whatever value it already had. Example: type "month", token "t", userId "7"
				// gives monthUrl followed by "token=t&userId=7".
				if (type != null && type.equals("month") && userId != null
						&& !userId.isEmpty() && token != null
						&& !token.isEmpty()) {
					url = monthUrl + "token=" + token + "&userId=" + userId;
				} else if (type != null && type.equals("week") && userId != null
						&& !userId.isEmpty() && token != null && !token.isEmpty()) {
					url = weekUrl + "token=" + token + "&userId=" + userId;
				} else if (type != null && type.equals("report_24") && userId != null
						&& !userId.isEmpty() && token != null && !token.isEmpty()) {
					url = report_24Url;
					url = url.replace("{token}", token);
					url = url.replace("{userId}", userId);
				}

				back.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

				// share bar only for products with the lowest product-id bit set
				if ((ChannelUtil.getProductID(this) & 1) != 0 && !hideShareBar) {
					shareBar.setVisibility(View.VISIBLE);
				} else {
					shareBar.setVisibility(View.INVISIBLE);
				}
						
				// Shares only month or week reports, building the share link from the current
				// pageUrl rather than from url.
				shareBar.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (pageUrl == null || pageUrl.isEmpty())
									return;

								if (type != null && type.equals("month")) {
									String shareMouthUrl = "";
									// lastIndexOf + 5 skips the four characters of "&uid" plus the
									// next one. Example: a pageUrl ending "&uid=abc" contributes
									// "abc".
									if (pageUrl.contains("&uid")) {
										shareMouthUrl = "http://report.example/wechat/monthReportShare.do?uid="
												+ pageUrl
														.substring(pageUrl
																.lastIndexOf("&uid") + 5);
									} else {
										shareMouthUrl = "http://report.example/wechat/monthReportShare.do?uid=";
									}
									System.out
											.println("shareMouthUrl:"
													+ shareMouthUrl);
									
									AnalyticsFactory.getAnalyser().onEvent(instance, KangAnalyticsEventFactory.getMultiLabelEvent(KangAnalyticsEventFactory.MULTI_LABEL_EVENT.SHARE, "月报告", "月报告分享"));
									
									// Kept in mField mShareMe so that onActivityResult and
									// onDestroy can reach this instance.
									mShareMe = new ShareMe(instance, null, null,
											shareMouthUrl, type, null);
									mShareMe.showSharePage();
								} else if (type != null && type.equals("week")) {
									String shareWeekUrl = "";

									if (pageUrl.contains("&uid")) {
										shareWeekUrl = "http://report.example/wechat/weekReportShare.do?uid="
												+ pageUrl
														.substring(pageUrl
																.lastIndexOf("&uid") + 5);
									} else {
										shareWeekUrl = "http://report.example/wechat/weekReportShare.do?uid=";
									}
									System.out.println("shareWeekUrl:"
											+ shareWeekUrl);
									
									AnalyticsFactory.getAnalyser().onEvent(instance, KangAnalyticsEventFactory.getMultiLabelEvent(KangAnalyticsEventFactory.MULTI_LABEL_EVENT.SHARE, "周报告", "周报告分享"));
									
									mShareMe = new ShareMe(instance, null, null,
											shareWeekUrl, type, null);
									mShareMe.showSharePage();
								}
							}
						});
			} else {
				// Plain-page mode always hides the share button, whatever NO_SHARE_BAR says.
				url = targetUrl;
				shareBar.setVisibility(View.INVISIBLE);
				back.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
			initWebView();
		} catch (Exception e) {
			KLog.e(TAG, "加载异常");
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this activity rebuilds the URL, rewires the
		// buttons and reloads the page.
		buildURL();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mShareMe != null) {
			mShareMe.release();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Share flows can return through activity results, so they are passed on to the active
		// ShareMe.
		if(mShareMe != null) {
			mShareMe.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		try {
			this.progressBar = (ProgressBar) findViewById(R.id.loadbar);
			progressBar.bringToFront();
			this.webView = (WebView) findViewById(R.id.webview);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setSaveFormData(false);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.setHorizontalScrollBarEnabled(false);
			// When offline, only a toast is shown and no WebViewClient is installed.
			if (Util.getNetworkIsAvailable(this)) {
				webView.loadUrl(url);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						setProgressBarIndeterminateVisibility(false);
						super.onPageFinished(view, url);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Records the navigated URL so the share button can extract the uid from
						// it.
						pageUrl = url;
						if (Util.getNetworkIsAvailable(BrowserActivity.this)) {
							view.setVisibility(View.VISIBLE);
							view.loadUrl(url);
						} else {
							// Hides the page and warns when the network drops between navigations.
							view.setVisibility(View.GONE);
							Toast.makeText(BrowserActivity.this, "请检查网络链接！",
									Toast.LENGTH_LONG).show();
						}
						return false;
					}
				});
			} else {
				Toast.makeText(this, "请检查网络链接！", Toast.LENGTH_LONG).show();
			}

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// WebView reports progress from 0 to 100, while the window progress feature
					// expects 0 to 10000, hence the factor of 100.
					getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
							progress * 100);
					progressBar.setProgress(progress);
					if (progress == 100) {
						progressBar.setVisibility(View.GONE);
					}
					super.onProgressChanged(view, progress);
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity straight away instead of stepping back through WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT event) {
		AnalyticsFactory.getAnalyser().onEvent(
					getApplicationContext(),
					KangAnalyticsEventFactory.getNomalEvent(event));
	}

}
