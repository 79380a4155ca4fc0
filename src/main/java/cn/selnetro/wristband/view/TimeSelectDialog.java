/*
 * Shows a full-width popup with two wheels for picking a time of day as an "HH:MM" string: the
 * left wheel offers hours 00 to 23 and the right offers minutes 00 or 30. The constructor parses
 * the starting value, fills both lists, inflates the layout and only then configures the wheels,
 * because the adapters and the start positions read those lists and parsed parts. Pressing
 * complete maps each wheel's current index back into its list, joins the two parts with a colon
 * and hands the result, with the caller's fromWhere tag, to the listener before dismissing. Close
 * or a touch outside the popup only dismisses.
 */
package cn.selnetro.wristband.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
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

public class TimeSelectDialog extends PopupWindow implements View.OnClickListener {

    private View mContentView;

    Button mCloseView;

    Button mCompleteView;

    WheelView mMonthWheelView;

    WheelView mDayWheelView;

    private Context mContext;

    private DataSelecteDialogListener mSexSelectListener;

    /**
     * Value given by the caller, passed back unchanged with each completed selection.
     */
    private int mFromWhere;

    /**
     * Hour and minute parts parsed from the initial value; both stay null when it has no colon,
     * and each wheel then starts at index 0.
     */
    String mSelectedMonthBirthday;

    String mSelectedDayBirthday;

    /**
     * Holds the 24 zero-padded hour labels "00" to "23"; a wheel position is an index into this
     * list.
     */
    private List<String> monthList = new ArrayList<>();

    /**
     * Holds only two minute choices, so selections move in half-hour steps.
     */
    private List<String> dayList = new ArrayList<>();

    public TimeSelectDialog(Context context, DataSelecteDialogListener listener, String birthDay,
            int fromWhere) {
        mContext = context;
        mSexSelectListener = listener;
        mFromWhere = fromWhere;
        // Must run before initPopupWindow, because initWheelView at its end reads the parsed parts
        // to place each wheel; initData must also come first, since the adapters read the lists.
        splitString(birthDay);
        initData();
        initPopupWindow();
    }

    private void initData() {
        for (int i = 0; i <= 23; i++) {
            // %02d pads single digits, so 7 becomes "07", giving the two-digit form the listener
            // receives.
            monthList.add(String.format("%02d", i));
        }
        dayList.add("00");
        dayList.add("30");
    }

    private void splitString(String date) {
        // date must be non-null. "08:30" splits into ["08", "30"]; a string without a colon yields
        // one element and leaves both parts unset.
        String[] dates = date.split(":");
        if (U.notNull(dates) && dates.length > 1) {
            mSelectedMonthBirthday = dates[0];
            mSelectedDayBirthday = dates[1];

        }
    }

    private void initPopupWindow() {
        mContentView = LayoutInflater.from(mContext)
                .inflate(R.layout.time_selected, null);
        mCloseView = (Button)mContentView.findViewById(R.id.btn_close);
        mCompleteView = (Button)mContentView.findViewById(R.id.btn_complete);
        mCloseView.setOnClickListener(this);
        mMonthWheelView = (WheelView)mContentView.findViewById(R.id.month_wv);
        mDayWheelView = (WheelView)mContentView.findViewById(R.id.day_wv);
        mCompleteView.setOnClickListener(this);
        setContentView(mContentView); // 设置View
        // 获取屏幕宽度
        WindowManager windowManager = (WindowManager)mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // Width follows the screen, while height comes from a fixed dimension resource.
        int screenHeight = mContext.getResources().getDimensionPixelSize(R.dimen.selected_birthday_height);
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
                // beneath; every other event goes on to normal handling.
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
                // Wheel positions index straight into the lists because each adapter reports the
                // same sizes and entries, e.g. positions 8 and 1 give "08:30".
                String monthSelected = monthList.get(mMonthWheelView.getCurrentItem());
                String daySelected = dayList.get(mDayWheelView.getCurrentItem());
                mSexSelectListener.onDateSelect(monthSelected + ":" + daySelected, mFromWhere);
                dismiss();
                break;
            case R.id.btn_close:
                dismiss();
                break;
        }
    }

    private void initWheelView() {
        mMonthWheelView.setVisibleItems(3);
        mDayWheelView.setVisibleItems(3);
        // Type 1 makes the adapter read the hour list; any other value reads the minute list.
        mMonthWheelView.setViewAdapter(new BirthDayAdapter(mContext, 1));
        mDayWheelView.setViewAdapter(new BirthDayAdapter(mContext, 2));
        mMonthWheelView.setCurrentItem(getCurrentMonthSelectedIndex());
        mDayWheelView.setCurrentItem(getCurrentDaySelectedIndex());
    }

    /**
     * Matches the U.toInt value of each entry against that of the parsed hour and returns the
     * first matching index, or 0 when the hour is null or nothing matches.
     */
    private int getCurrentMonthSelectedIndex() {
        if (U.notNull(mSelectedMonthBirthday)) {
            for (int i = 0; i < monthList.size(); i++) {
                int monthItem = U.toInt(monthList.get(i));
                int seletedItem = U.toInt(mSelectedMonthBirthday);
                if (monthItem == seletedItem) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Same matching for minutes; a value that matches neither entry falls back to index 0, the
     * "00" entry.
     */
    private int getCurrentDaySelectedIndex() {
        if (U.notNull(mSelectedDayBirthday)) {

            for (int i = 0; i < dayList.size(); i++) {
                if (U.toInt(dayList.get(i)) == U.toInt(mSelectedDayBirthday)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Supplies the wheel labels: an entry from the chosen list followed by a localized unit
     * string.
     */
    private class BirthDayAdapter extends AbstractWheelTextAdapter {
        /**
         * 1 = month
         * 2 = day
         */
        private int type;

        protected BirthDayAdapter(Context context, int type) {
            super(context);
            this.type = type;
        }

        @Override
        protected CharSequence getItemText(int index) {
            if (type == 1) {
                // The suffix is for display only; onClick reads the bare list entry.
                return monthList.get(index) + mContext.getResources().getString(R.string.account_time);
            } else {
                return dayList.get(index) + mContext.getResources().getString(R.string.account_minute);
            }
        }

        @Override
        public void setTextColor(int color) {
            // Ignores the requested color and always applies the fixed gray resource.
            super.setTextColor(ContextCompat.getColor(mContext, R.color.bg_item_coupon_gray));
        }

        @Override
        public void setTextSize(int size) {
            // Ignores the requested size and always applies the app's main text dimension.
            super.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.app_text_main));
        }

        @Override
        public int getItemsCount() {
            if (type == 1)
                return monthList.size();
            else
                return dayList.size();
        }
    }

    /**
     * Receives the "HH:MM" string and the fromWhere value given to the constructor.
     */
    public interface DataSelecteDialogListener {
        void onDateSelect(String selectString, int fromWhere);
    }
}
