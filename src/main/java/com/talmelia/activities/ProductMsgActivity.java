/*
 * Shows the About screen with the installed version name and entries that open WelcomeActivity,
 * FunctionActivity or the user agreement in MyBrowserActivity. initViews resolves the views, reads
 * the version from PackageManager and routes every click to onClick, which launches the matching
 * screen. The private startActivity helper tags those launches with a from_page extra.
 */
package com.talmelia.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.auth.MyProfileActivity;

/**
 * 产品相关Activity
 */
public class ProductMsgActivity extends CommonActivity implements View.OnClickListener {

    private View k_header_iv_return;
    private TextView tv_title;
    private View k_product_info_welcome;
    private View k_product_info_terms;
    private View k_product_info_function;
    private TextView kk_version;
    private String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_product_info);
        initViews();
        if (getIntent() != null) {
            // Stores MyProfileActivity's class name on this activity's own intent, so later reads
            // of "from_page_qualified_class_name" from getIntent() return the profile screen.
            getIntent().putExtra("from_page_qualified_class_name", MyProfileActivity.class.getName());
        }
    }

    private void initViews() {
        k_header_iv_return = findViewById(R.id.k_header_iv_return);
        tv_title = (TextView) findViewById(R.id.k_header_tv_title);
        tv_title.setText("关于");
        tv_title.setVisibility(View.VISIBLE);
        kk_version = (TextView) findViewById(R.id.kk_version);
        k_product_info_function = findViewById(R.id.k_product_info_function);
        k_product_info_welcome = findViewById(R.id.k_product_info_welcome);
        k_product_info_terms = findViewById(R.id.k_product_info_terms);
        String pkName = this.getPackageName();
        try {
            // If the package lookup fails, versionName stays null when it is passed to the version
            // TextView.
            versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        kk_version.setText(versionName);
        View[] views = new View[]{k_header_iv_return, k_product_info_welcome, k_product_info_function, k_product_info_terms};
        for (View v : views) {
            // Views absent from the layout are skipped rather than failing on setOnClickListener.
            if (v != null)
                v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.k_header_iv_return:
                // Return starts MyProfileActivity through the helper instead of finishing this
                // screen.
                startActivity(MyProfileActivity.class);
                break;

            case R.id.k_product_info_welcome:
                startActivity(WelcomeActivity.class);
                break;

            case R.id.k_product_info_function:
                startActivity(FunctionActivity.class);
                break;

            case R.id.k_product_info_terms:
                Log.e("0627", "跳转到用户协议");
                Intent intent = new Intent();
                intent.setClass(ProductMsgActivity.this, MyBrowserActivity.class);
                // Passing URL makes MyBrowserActivity load this page directly and skip building a
                // report address, so its share button keeps the layout default.
                intent.putExtra(MyBrowserActivity.URL, "http://www.site.example/privacy.html");
                intent.putExtra(MyBrowserActivity.TITLE, "用户协议");
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Overloads Activity.startActivity(Intent) for class-only launches and marks each with
     * from_page set to "product_page"; the terms case builds its own intent and sends no such
     * extra.
     */
    private void startActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra("from_page", "product_page");
        startActivity(intent);
    }
}
