/*
 * Shows a feature introduction page: a WebView loads a bundled HTML asset, the header title is set
 * and shown, and the return button closes the screen. onCreate also tags its own launching intent
 * with ProductMsgActivity's class name under the key from_page_qualified_class_name.
 */
package com.talmelia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talmelia.R;

public class FunctionActivity extends CommonActivity implements View.OnClickListener {

    private View k_header_iv_return;

    private TextView tv_title;

    private WebView functionWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_function);
        initViews();
        // Writes onto the intent that started this activity, so later getIntent() calls in this
        // screen see the extra; the value is fixed to ProductMsgActivity's class name whatever
        // opened the screen.
        if (getIntent() != null) {
            // 进入该页面来源
            getIntent().putExtra("from_page_qualified_class_name",ProductMsgActivity.class.getName());
        }
    }


    private void initViews() {
        k_header_iv_return = findViewById(R.id.k_header_iv_return);
        tv_title = (TextView) findViewById(R.id.k_header_tv_title);
        functionWebView = (WebView) findViewById(R.id.functionWebView);
        functionWebView.loadUrl("file:///android_asset/function.htm");
        tv_title.setText("功能介绍");
        tv_title.setVisibility(View.VISIBLE);

        // Clickable views are gathered here so that any missing from the layout are skipped by the
        // null check below.
        View[] views = new View[]{
                k_header_iv_return,
        };

        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.k_header_iv_return) {
            finish();
        }

    }

    private void startActivity(Class activity) {
        Intent toKeshModelSettingIntent = new Intent(this, activity);
        toKeshModelSettingIntent.putExtra("from_page", "function_page");
        startActivity(toKeshModelSettingIntent);
        finish();
    }
}
