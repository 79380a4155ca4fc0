/*
 * Runs a full-screen, portrait-only two-page guide in a ViewPager: an image page, then a last page
 * whose experience button is sized from the screen width. A row of dot images from the layout
 * tracks the selected page, with currentIndex holding the lit dot. Tapping the button leaves the
 * guide and finishes this activity, opening QuickLoginActivity when the channel code read in
 * onCreate is 23 and HostFragmentActivity with directlyLogin=true otherwise.
 */
package com.talmelia.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.auth.QuickLoginActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.fragment.HostFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class LaunchTipActivity extends CommonActivity implements View.OnClickListener {

    private List<View> views = new ArrayList<View>();
    private ViewPager viewPager = null;
    /**
     * One dot per page, taken from the children of launch_ll_point in initPoint; array indices
     * match page positions.
     */
    private ImageView[] points;
    /** 记录当前选中位置 */
    private int currentIndex;

    /** 高宽比 */
    private static float height_width_rate = 0.15508021f;

    /** 宽度比例 */
    private static float width_rate = 0.779f;

    /**
     * Read once in onCreate and consulted only when the experience button is clicked.
     */
    private int channelCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window feature and flags are set before setContentView, which requestWindowFeature
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 保持竖屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.k_launch_tip);
        channelCode = ChannelUtil.getChannelCode(this);

        initView();

    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_slide_page);
        viewPager.removeAllViews();
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurDot(position);
            }
        };
        // Keeps the dots in step with swipes; setCurDot ignores repeats and out-of-range
        // positions.
        viewPager.setOnPageChangeListener(onPageChangeListener);

        // 1. 视图列表
        views = new ArrayList<View>();
        ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.launch_normal_page, null);
        imageView.setBackgroundResource(R.drawable.launch01);
        views.add(imageView);

        View lastPageParent = getLayoutInflater().inflate(R.layout.launch_last_page, null);
        TextView btn_experience = (TextView) lastPageParent.findViewById(R.id.btn_experience);

        // btn_experience高宽 根据设备的屏幕进行适配
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn_experience.getLayoutParams();
        // Width is 77.9% of the screen width plus one pixel to cover truncation, and height
        // follows from width: for a 1080 px screen, 0.779*1080=841.32 gives 842, and
        // 0.15508021*842=130.58 gives 131.
        int newWidth = ((int) (width_rate * KApplication.screen_width)) + 1;
        int newHeight = ((int) (height_width_rate * newWidth)) + 1;

        layoutParams.width = newWidth;
        layoutParams.height = newHeight;

        KLog.d("LaunchTipActivity", "newWidth=" + newWidth + ",newHeight=" + newHeight);
        btn_experience.setLayoutParams(layoutParams);

        if (btn_experience != null) {
            btn_experience.setOnClickListener(this);
        }

        views.add(lastPageParent);

        // 2 设置 Pageadapter
        PagerAdapter pagerAdapter = new PagerAdapter() {

            // Pages are the views themselves, so identity comparison is enough.
            @Override
            public boolean isViewFromObject(View v, Object o) {
                return v == o;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            // Attaches the stored page view and returns that same view as its key, which
            // isViewFromObject then matches by identity.
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(views.get(position), 0);
                return views.get(position);
            }

            // Detaches the page without dropping it from views, so the same view is re-added when
            // swiped back to.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(views.get(position));
            }
        };
        viewPager.setAdapter(pagerAdapter);

        // 初始化导航点
        initPoint();
    }

    private void initPoint() {
        LinearLayout ll_point = (LinearLayout) findViewById(R.id.launch_ll_point);
        // Requires launch_ll_point to hold at least as many ImageView children as there are pages,
        // since each dot is fetched by page index.
        points = new ImageView[views.size()];
        // 循环取得小点图片
        for (int i = 0; i < views.size(); i++) {
            points[i] = (ImageView) ll_point.getChildAt(i);
            // 默认都设为未选中
            points[i].setEnabled(false);
            points[i].setOnClickListener(this);
            points[i].setTag(i);
        }
        // 设置为选中状态
        currentIndex = 0;
        // Lights the dot for page 0, where the pager starts.
        points[currentIndex].setEnabled(true);
    }

    /**
     * 设置当前的引导页
     */
    private void setCurDot(int positon) {
        // Returns early for positions outside 0..size-1 and for the dot already lit, so exactly
        // one dot stays lit; moving from 0 to 1 enables dot 1, then disables dot 0.
        if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
            return;
        }
        points[positon].setEnabled(true);
        points[currentIndex].setEnabled(false);
        currentIndex = positon;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_experience) {

            // Channel code 23 goes to quick login; any other code opens the host screen asking it
            // to log in directly.
            switch (channelCode) {
                case 23: // 联通系
                    unicomLogin();
                    break;

                default:
                    Intent i = new Intent(this, HostFragmentActivity.class);
                    i.putExtra("directlyLogin", true);
                    startActivity(i);
                    finish();
                    break;
            }
        }
    }

    private void unicomLogin() {
        Intent i = new Intent(getApplicationContext(), QuickLoginActivity.class);
        startActivity(i);
        finish();

    }

    @Override
    public String[] getCacheFile() {
        return null;
    }
}
