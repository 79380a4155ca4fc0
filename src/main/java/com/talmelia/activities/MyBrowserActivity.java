/*
 * Opens a web page inside the app, either from a URL passed in the intent or from a report address
 * built from the type, userid and token extras. onCreate reads the extras, fills the title,
 * configures the WebView and loads the page. A WebViewClient records each address the user
 * navigates to in pageUrl. The share button turns that recorded address into a week or month share
 * link and hands it to ShareMe. Load progress from the WebChromeClient drives the top bar, and
 * Umeng session tracking is paired across onResume and onPause.
 */
package com.talmelia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.talmelia.channel.ChannelUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * 自定义内置浏览器
 */
public class MyBrowserActivity extends CommonActivity implements View.OnClickListener {
    /**
     * Intent extra keys callers use to pass the starting page, the header title and whether to
     * hide the share button.
     */
    public static final String URL = "brower_url";
    public static final String TITLE = "brower_title";
    public static final String NO_SHARE_BAR = "no_share_bar";

    private ImageView btn_top_left_image;
    private ImageView share_btn;
    private TextView title_text;

    private WebView webView;
    private ProgressBar progressBar;
    private Intent mIntent = null;
    private String url = "";
    private String title = "";
    private boolean isNoShareBar;
    private ShareMe mShareMe;
    private String token;//用于标识WEB端页面的用户身份
    private String userId;
    private String type;

    /**
     * The week and month paths end in "?" so token and userId are appended straight after; the
     * 24-hour path carries placeholders that are replaced instead.
     */
    private String weekUrl = "/wechat/forWeekReport.do?";
    private String monthUrl = "/wechat/forMonthReport.do?";
    private String report_24Url = "/wechat/app/24report.do?token={token}&userId={userId}";
    /**
     * Holds the last address passed to shouldOverrideUrlLoading. It stays empty until the user
     * follows a link, and the share button does nothing while it is empty.
     */
    private String pageUrl = "";

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mybrower);

        mContext = this;
        mIntent = getIntent();
        isNoShareBar = mIntent.getBooleanExtra(NO_SHARE_BAR, false);
        url = mIntent.getStringExtra(URL);
        title = mIntent.getStringExtra(TITLE);

        webView = (WebView) findViewById(R.id.my_webview);
        btn_top_left_image = (ImageView) findViewById(R.id.btn_top_left_image);
        btn_top_left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        share_btn = (ImageView) findViewById(R.id.share_btn);
        share_btn.setOnClickListener(this);

        title_text = (TextView)findViewById(R.id.title_text);
        title_text.setText(title);

        progressBar = (ProgressBar)findViewById(R.id.loading_bar);
        progressBar.bringToFront();

        // Without a URL extra, the address is assembled from the extras. For type "week", token
        // "abc" and userid "42" it becomes the server URL followed by
        // /wechat/forWeekReport.do?token=abc&userId=42. Any other type, or a missing token or
        // userid, leaves url unchanged.
        if(url == null || TextUtils.isEmpty(url)){
            userId = mIntent.getStringExtra("userid");
            type = mIntent.getStringExtra("type");
            token = mIntent.getStringExtra("token");
            if(type != null && type.equals("month")){
                if(userId != null && !userId.isEmpty()){
                    if(token != null && !token.isEmpty()){
                        url = NetUtils.getServerUrl(this)+monthUrl+"token="+token+"&userId="+userId;
                    }
                }
            }else if(type != null && type.equals("week")){
                if(userId != null && !userId.isEmpty()){
                    if(token != null && !token.isEmpty()){
                        url = NetUtils.getServerUrl(this)+weekUrl+"token="+token+"&userId="+userId;
                    }
                }
            }else if(type != null && type.equals("report_24")){
                if(userId != null && !userId.isEmpty()){
                    if(token != null && !token.isEmpty()){
                        // The {token} and {userId} markers in the template are replaced by the
                        // extras' values.
                        url = NetUtils.getServerUrl(this)+report_24Url;
                        url = url.replace("{token}",token);
                        url = url.replace("{userId}",userId);
                    }
                }
            }
            // The share button is shown only when bit 0 of the product id is set and NO_SHARE_BAR
            // was not requested. When a URL extra was passed, this step is skipped and the button
            // keeps its layout visibility.
            int pID = ChannelUtil.getProductID(this);
            if( (pID & 1) == 0 || isNoShareBar){
                share_btn.setVisibility(View.INVISIBLE);
            }else
                share_btn.setVisibility(View.VISIBLE);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setHorizontalScrollBarEnabled(false);

        // The WebViewClient is installed only when the network is available at startup, so pageUrl
        // is recorded only in that case.
        if(Util.getNetworkIsAvailable(this)){
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient(){
                public void onPageFinished(WebView view, final String url) {
                    setProgressBarIndeterminateVisibility(false);
                    super.onPageFinished(view, url);
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Recording the address here is what later lets the share button pull the uid
                    // out of the current report page.
                    pageUrl = url;
                    if (Util.getNetworkIsAvailable(mContext)){
                        view.setVisibility(View.VISIBLE);
                        view.loadUrl(url);
                    }else {
                        // Without a network the WebView is hidden and a toast asks the user to
                        // check the connection.
                        view.setVisibility(View.GONE);
                        Toast.makeText(mContext, "请检查网络链接！", Toast.LENGTH_LONG).show();
                    }
                    return false;
                }
            });
        }
        else Toast.makeText(mContext, "请检查网络链接！", Toast.LENGTH_LONG).show();

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden once a load reaches 100.
                if(newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
            @Override
            public void onReceivedTitle(WebView view, String progressTitle)
            {
                super.onReceivedTitle(view, progressTitle);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟----在Resume方法中调用
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

    @Override
    public void onBackPressed() {
        // Back closes the browser outright instead of stepping back through the WebView's history.
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.share_btn){
            String shareWeekUrl = NetUtils.getServerUrl(this)+"/wechat/weekReportShare.do?uid=";
            String shareMouthUrl = NetUtils.getServerUrl(this)+"/wechat/monthReportShare.do?uid=";
            if(pageUrl != null && !pageUrl.isEmpty()){
                if(type != null && type.equals("month")){
                    // The uid is taken from the recorded page: the text after the last "&uid" plus
                    // one more character. For a page ending in "&uid=77" the suffix is "77", and
                    // the share URL ends in monthReportShare.do?uid=77. Without "&uid" the share
                    // URL ends at "uid=".
                    if(pageUrl.contains("&uid")){
                        int location = pageUrl.lastIndexOf("&uid");
                        String suffix = pageUrl.substring(location+5);
                        shareMouthUrl = shareMouthUrl + suffix;
                    }
                    System.out.println("shareMouthUrl:"+shareMouthUrl);
                    AnalyticsFactory.getAnalyser().onEvent(MyBrowserActivity.this, KangAnalyticsEventFactory.getMultiLabelEvent(KangAnalyticsEventFactory.MULTI_LABEL_EVENT.SHARE, "月报告", "月报告分享"));
                    mShareMe = new ShareMe(MyBrowserActivity.this,null,null,shareMouthUrl,type,null);
                    mShareMe.showSharePage();
                }else if(type != null && type.equals("week")){
                    if(pageUrl.contains("&uid")){
                        int location = pageUrl.lastIndexOf("&uid");
                        String suffix = pageUrl.substring(location+5);
                        shareWeekUrl = shareWeekUrl + suffix;
                    }
                    System.out.println("shareWeekUrl:"+shareWeekUrl);
                    AnalyticsFactory.getAnalyser().onEvent(MyBrowserActivity.this, KangAnalyticsEventFactory.getMultiLabelEvent(KangAnalyticsEventFactory.MULTI_LABEL_EVENT.SHARE, "周报告", "周报告分享"));
                    mShareMe = new ShareMe(MyBrowserActivity.this,null,null,shareWeekUrl,type,null);
                    mShareMe.showSharePage();
                }
            }
        }
    }
}
