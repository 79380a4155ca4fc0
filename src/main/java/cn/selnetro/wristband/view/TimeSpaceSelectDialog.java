/*
 * Shows a full-width popup with one wheel for picking an interval from 60 to 240 in steps of 30,
 * each shown with a unit suffix. The constructor builds the value list, inflates the layout, then
 * places the wheel on the entry equal to the given string. Complete passes the selected bare
 * number string to the listener and dismisses; close or a touch outside the popup only dismisses.
 */
package cn.selnetro.wristband.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.view.widget.WheelView;
import cn.selnetro.wristband.view.widget.adapter.AbstractWheelTextAdapter;

import com.talmelia.R;

import java.util.ArrayList;
import java.util.List;

public class TimeSpaceSelectDialog extends PopupWindow implements View.OnClickListener {

    private View mContentView;

    Button mCloseView;

    Button mCompleteView;

    WheelView mWheelView;

    private Context mContext;

    private TimeSelecteListener timeSelecteListener;

    /**
     * Holds the interval values as strings, seven entries from "60" to "240"; a wheel position is
     * an index into it.
     */
    private List<String> mSexList = new ArrayList<>();

    /**
     * Initial value to preselect, compared by exact string equality.
     */
    String time;

    public TimeSpaceSelectDialog(Context context, TimeSelecteListener listener, String timeTemp) {
        mContext = context;
        timeSelecteListener = listener;
        this.time = timeTemp;
        initData();
        initPopupWindow();
    }

    private void initData() {
        // Walks each integer from 60 to 240 and keeps multiples of 30: 60, 90, 120, 150, 180, 210,
        // 240.
        for (int i = 60; i <= 4 * 60; i++) {
            if (i % 30 == 0) {
                mSexList.add(String.valueOf(i));
            }
        }
    }

    private void initPopupWindow() {
        mContentView = LayoutInflater.from(mContext)
                .inflate(R.layout.user_dialog_layout, null);
        mCloseView = (Button)mContentView.findViewById(R.id.btn_close);
        mCompleteView = (Button)mContentView.findViewById(R.id.btn_complete);
        mCloseView.setOnClickListener(this);
        mWheelView = (WheelView)mContentView.findViewById(R.id.sex_wv);
        mCompleteView.setOnClickListener(this);
        setContentView(mContentView); // 设置View
        // 获取屏幕宽度
        WindowManager windowManager = (WindowManager)mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = mContext.getResources()
                .getDimensionPixelSize(R.dimen.selected_sex_height);
        this.setWidth(screenWidth);
        this.setHeight(screenHeight);
        // Gives the popup a background that draws nothing; on older platform versions PopupWindow
        // needs a background to handle outside touches.
        this.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap)null));
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(
                    View v, MotionEvent event) {
                // Consumes the outside touch after dismissing so it does not reach the views
                // beneath; other events pass on.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        initWheelView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complete:
                // The wheel position maps straight into the list, e.g. position 2 yields "120",
                // sent without the unit suffix.
                String sexSelected = mSexList.get(mWheelView.getCurrentItem());
                timeSelecteListener.onTimeSelect(sexSelected);
                dismiss();
                break;
            case R.id.btn_close:
                dismiss();
                break;
        }
    }

    private void initWheelView() {
        mWheelView.setVisibleItems(2);
        mWheelView.setViewAdapter(new SexAdapter(mContext));
        mWheelView.setCurrentItem(getCurrentSelectedIndex());
    }

    /**
     * Uses string equality, so "120" matches but "0120" or " 120" do not; a null or unmatched time
     * selects index 0, the "60" entry.
     */
    private int getCurrentSelectedIndex() {
        if (U.notNull(time)) {
            for (int i = 0; i < mSexList.size(); i++) {
                if (mSexList.get(i).equals(time)) {
                    return i;
                }
            }
        }
        return 0;
    }

    private class SexAdapter extends AbstractWheelTextAdapter {

        protected SexAdapter(Context context) {
            super(context);
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Appends a localized unit text to the displayed label only.
            return mSexList.get(index) + mContext.getResources().getString(R.string.account_space_text);
        }

        @Override
        public int getItemsCount() {
            return mSexList.size();
        }
    }

    public interface TimeSelecteListener {
        void onTimeSelect(String selectString);
    }
}
