/*
 * Shows a bottom popup with three wheels for picking a year, month and day, starting from a date
 * passed in as text. The constructor splits that text, fills the three string lists, then inflates
 * the layout and binds each wheel to an adapter that reads one list. The lookup methods turn the
 * stored parts into starting wheel positions. Pressing the complete button reads the three wheel
 * positions back through the same lists and reports the joined date string, with the caller's tag,
 * to the listener.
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
import java.util.Calendar;
import java.util.List;

public class DateSelectDialog extends PopupWindow implements View.OnClickListener {
    /**
     * Year labels from 1917 up to the current year. The adapter and onClick both index this list
     * by wheel position.
     */
    private List<String> yeahist = new ArrayList<String>();

    private List<String> monthList = new ArrayList<String>();

    /**
     * Always holds 01 to 31, whatever month is selected.
     */
    private List<String> dayList = new ArrayList<String>();

    private Context mContext;

    private View mContentView;

    Button mCloseView;

    Button mCompleteView;

    WheelView mYeahWheelView;

    WheelView mMonthWheelView;

    WheelView mDayWheelView;

    private DataSelecteDialogListener mSexSelectListener;

    /**
     * Tag from the caller, handed back unchanged with the selected date so one listener can tell
     * several pickers apart.
     */
    private int mFromWhere;

    /**
     * The three parts of the starting date as text. They stay null when the input splits into
     * fewer than three parts, and the wheels then start at index 0.
     */
    String mSelectedYearBirthday;

    String mSelectedMonthBirthday;

    String mSelectedDayBirthday;

    public DateSelectDialog(Context context, DataSelecteDialogListener sexSelectListener,
            String birthday, int from) {
        mContext = context;
        mSexSelectListener = sexSelectListener;
        mFromWhere = from;
        // Order matters: splitString and initData must fill the fields and lists before
        // initPopupWindow, whose wheel setup reads both.
        splitString(birthday);
        initData();
        initPopupWindow();
    }

    private void initData() {

        Calendar calendar = Calendar.getInstance();
        // Index 0 is 1917, so a year such as 1990 sits at index 73 (1990 - 1917).
        for (int year = 1917; year <= calendar.get(Calendar.YEAR); year++) {
            yeahist.add(String.valueOf(year));
        }
        for (int month = 1; month <= 12; month++) {
            // Two-digit labels, so month 3 shows as "03" and the reported date reads like
            // "1990-03-07".
            monthList.add(String.format("%02d", month));
        }

        for (int day = 1; day <= 31; day++) {
            dayList.add(String.format("%02d", day));
        }
    }

    private void splitString(String birthday) {
        // Expects text shaped like "1990-03-07". Text that splits into fewer than three parts
        // leaves all three fields unset, and parts after the third are ignored.
        String[] strings = birthday.split("-");
        if (U.notNull(strings) && strings.length > 2) {
            mSelectedYearBirthday = strings[0];
            mSelectedMonthBirthday = strings[1];
            mSelectedDayBirthday = strings[2];
        }
    }

    private void initPopupWindow() {
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.birthday_selected, null);
        mCloseView = (Button) mContentView.findViewById(R.id.btn_close);
        mCompleteView = (Button) mContentView.findViewById(R.id.btn_complete);
        mCloseView.setOnClickListener(this);
        mYeahWheelView = (WheelView) mContentView.findViewById(R.id.yearh_wv);
        mMonthWheelView = (WheelView) mContentView.findViewById(R.id.month_wv);
        mDayWheelView = (WheelView) mContentView.findViewById(R.id.day_wv);
        mCompleteView.setOnClickListener(this);
        setContentView(mContentView);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        // The width follows the full screen width; the height comes from a fixed dimension
        // resource.
        int heightPixels = mContext.getResources().getDimensionPixelSize(
                R.dimen.selected_birthday_height);
        setWidth(widthPixels);
        setHeight(heightPixels);
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // A touch outside the popup dismisses it and is consumed; other touches are passed on.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            dismiss();
        } else if (id == R.id.btn_complete) {
            // Each wheel's current item is an index into its list, so the three labels join into
            // year-month-day, e.g. "1990-03-07".
            String str_year = yeahist.get(mYeahWheelView.getCurrentItem());
            String str_month = monthList.get(mMonthWheelView.getCurrentItem());
            String str_day = dayList.get(mDayWheelView.getCurrentItem());

            mSexSelectListener.onDateSelect(str_year + "-" + str_month + "-" + str_day, mFromWhere);
            dismiss();
        }
    }

    private void initWheelView() {
        mYeahWheelView.setVisibleItems(3);
        mMonthWheelView.setVisibleItems(3);
        mDayWheelView.setVisibleItems(3);

        mYeahWheelView.setViewAdapter(new BirthDayAdapter(mContext, 0));
        mMonthWheelView.setViewAdapter(new BirthDayAdapter(mContext, 1));
        mDayWheelView.setViewAdapter(new BirthDayAdapter(mContext, 2));

        // Positions come from the stored parts. A part that is missing or matches no entry gives
        // index 0, which is 1917, 01 or 01.
        mYeahWheelView.setCurrentItem(getCurrentYearSelectedIndex());
        mMonthWheelView.setCurrentItem(getCurrentMonthSelectedIndex());
        mDayWheelView.setCurrentItem(getCurrentDaySelectedIndex());
    }

    /**
     * Scans the year list for the first entry equal to the stored year, after both are passed
     * through U.toInt, and returns its index, or 0 when nothing matches. The month and day lookups
     * below work the same way on their own lists.
     */
    private int getCurrentYearSelectedIndex() {
        if (U.notNull(mSelectedYearBirthday)) {
            int position = 0;
            for (int index = 0; index < yeahist.size(); ++index) {
                String yearString = yeahist.get(index);
                int year = U.toInt(yearString);
                if (year == U.toInt(mSelectedYearBirthday)) {
                    position = index;
                    break;
                }
            }
            return position;
        }
        return 0;
    }

    private int getCurrentMonthSelectedIndex() {
        if (U.notNull(mSelectedMonthBirthday)) {
            int position = 0;
            for (int index = 0; index < monthList.size(); ++index) {
                String monthString = monthList.get(index);
                int month = U.toInt(monthString);
                if (month == U.toInt(mSelectedMonthBirthday)) {
                    position = index;
                    break;
                }
            }
            return position;
        }
        return 0;
    }

    private int getCurrentDaySelectedIndex() {
        if (U.notNull(mSelectedDayBirthday)) {
            int position = 0;
            for (int index = 0; index < dayList.size(); ++index) {
                String dayString = dayList.get(index);
                int day = U.toInt(dayString);
                if (day == U.toInt(mSelectedDayBirthday)) {
                    position = index;
                    break;
                }
            }
            return position;
        }
        return 0;
    }

    /**
     * type picks the backing list: 0 for years, 1 for months and any other value for days.
     * getItemText and getItemsCount switch on it the same way, so labels and counts stay in step.
     */
    private class BirthDayAdapter extends AbstractWheelTextAdapter {
        private int type;

        protected BirthDayAdapter(Context context, int type) {
            super(context);
            this.type = type;
        }

        @Override
        protected CharSequence getItemText(int index) {
            if (type == 0) {
                return yeahist.get(index);
            } else if (type == 1) {
                return monthList.get(index);
            } else {
                return dayList.get(index);
            }
        }

        @Override
        public void setTextColor(int color) {
            // The colour argument is ignored; the text always takes the bg_item_coupon_gray colour
            // resource.
            super.setTextColor(ContextCompat.getColor(mContext, R.color.bg_item_coupon_gray));
        }

        @Override
        public void setTextSize(int size) {
            // The requested size is ignored as well; the app_text_main dimension in pixels is used
            // instead.
            super.setTextSize(
                    mContext.getResources().getDimensionPixelSize(R.dimen.app_text_main));

        }

        @Override
        public int getItemsCount() {
            if (type == 0) {
                return yeahist.size();
            } else if (type == 1) {
                return monthList.size();
            } else {
                return dayList.size();
            }
        }

    }

    /**
     * Receives the joined date string and the tag that was given to the constructor.
     */
    public interface DataSelecteDialogListener {
        void onDateSelect(String time, int fromWhere);
    }

}
