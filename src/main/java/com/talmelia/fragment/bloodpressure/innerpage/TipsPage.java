/*
 * Tip page that shows a stored tip string, prefixed with a tab, beside a nurse image. The layout
 * is inflated in onCreateView and the views are looked up in onActivityCreated. The tip is
 * reloaded from SharedPreferencesUtil on resume and whenever the fragment is shown again, so a
 * newly saved tip appears without recreating the page. Text size and top margin are set once,
 * after the first layout pass.
 */
package com.talmelia.fragment.bloodpressure.innerpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.utils.SharedPreferencesUtil;

public class TipsPage extends Fragment
{
    private TextView tv_tips;

    private View view;

    private ImageView iv_nurse;

    public TipsPage()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.k_fragment_blood_pressure_tips_page, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        // Reloads only when the page becomes visible; hiding it leaves the text unchanged. tv_tips
        // must already be set by initViews.
        if(hidden == false)
            tv_tips.setText(PREFIX + SharedPreferencesUtil.getTips(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Also reloads here, because onHiddenChanged fires only on show and hide changes, not when
        // the page first appears.
        tv_tips.setText(PREFIX + SharedPreferencesUtil.getTips(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews()
    {
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        iv_nurse = (ImageView) view.findViewById(R.id.iv_nurse);
        // 布局完成后按宽度设置字号，并让提示文字下移半个图片高度
        iv_nurse.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed immediately, so the size and margin are applied only once.
                iv_nurse.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Text size is the tip's own width/19 px, for example about 56.8 px at 1080 px
                // wide.
                tv_tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_tips.getWidth() / (float) 19);
                // The top margin is half the image height, for example 150 px for a 300 px image;
                // integer division drops the odd pixel.
                int marginTop = iv_nurse.getHeight()/2;
                // The cast requires tv_tips to sit in a FrameLayout; setLayoutParams is called
                // again so the new margin takes effect in the next layout.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)tv_tips.getLayoutParams();
                params.topMargin = marginTop;
                tv_tips.setLayoutParams(params);

            }
        });

    }

    /**
     * Tab character placed before every tip shown.
     */
    private final String PREFIX = "\t";

}
