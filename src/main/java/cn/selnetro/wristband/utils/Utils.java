/*
 * Static helpers with no shared state apart from one preference key: view visibility and indicator
 * dots, null and list checks delegated to U, price, weight and decimal formatting, package and
 * location queries, byte and hex conversions for device data, and ordering and down-sampling of
 * PressureBean readings. They are independent and can be called in any order.
 */
package cn.selnetro.wristband.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.client.I;
import cn.selnetro.wristband.client.TProgress;
import cn.selnetro.wristband.model.PressureBean;

import com.talmelia.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Utils {

    /**
     * Preference key that deleleHistory resets.
     */
    private static final String HISTORY_KEYWORD = "history_keyword";
    public static final int MAX_COUNT = 10;


    /**
     * GONE, not INVISIBLE, so a hidden view also gives up its layout space.
     */
    public static void setViewState(View view, boolean isShow) {
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    /**
     * Returns before touching the group when count is zero. Otherwise it rebuilds the group with
     * one non-clickable RadioButton per page and checks the first; a single page keeps its button
     * but hides the group with INVISIBLE, which still reserves space.
     */
    public static void setIndicatorIcon(RadioGroup rgIndicator, int count, Context context) {
        if (count == 0) {
            return;
        }

        rgIndicator.removeAllViewsInLayout();
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 12×8 dp to pixels with rounding; at density 2 that is 24×16 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (12 * density + 0.5f), (int) (8 * density + 0.5f));
        if (count == 1) {
            if (rgIndicator != null) {
                rgIndicator.setVisibility(View.INVISIBLE);
            }
        }
        for (int i = 0; i < count; i++) {
            RadioButton button = new RadioButton(context);
            button.setGravity(Gravity.CENTER);
            button.setLayoutParams(params);
            button.setButtonDrawable(R.drawable.radio_select);
            // Ids run from 0 to count-1, which is why check(0) selects the first dot.
            button.setId(i);
            button.setClickable(false);
            rgIndicator.addView(button);
        }
        rgIndicator.check(0);
    }

    public static void setTextViewStrike(TextView textView) {
        textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * True only for a non-null list with at least one element.
     */
    public static <T> boolean notNullWithListSize(List<T> list) {
        return U.notNull(list) && list.size() > 0;
    }

    public static boolean notNull(Object object) {
        return U.notNull(object);
    }

    public static boolean notNull(String string) {
        return U.notNull(string);
    }

    public static void deleleHistory() {
        // Clearing stores an empty string under the key rather than removing it.
        I.setPreference(HISTORY_KEYWORD, "");
    }


    /**
     * The pattern "#.0" always prints one decimal but no leading zero: 12.34 gives "12.3", 3 gives
     * "3.0" and 0.5 gives ".5".
     */
    public static String toDecimalFromat(float price) {
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        return decimalFormat.format(price);
    }

    /**
     * 获取应用版本名
     */
    public static String getApplicationVersion(Context context) {
        // Returns the manifest versionName, or "" when the package lookup fails.
        try {
            PackageManager manager = context.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NameNotFoundException", e.getMessage());
            return "";
        }
    }


    /**
     * 检测微信是否已经安装
     *
     * @param context 上下文
     * @return 是否已经安装微信
     */
    public static boolean isWeixinAvilible(Context context) {
        // Linear scan of all installed packages for an exact name match; a null list means false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 运营商名称，尚未实现，始终返回 null
     */
    public static String getProvidersName(Context context) {
        String ProvidersName = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return ProvidersName;
    }

    /**
     * Input is in hundredths and up to two trailing zeros are trimmed: "1250" gives "12.50" then
     * "12.5", "1200" gives "12", and "1205" stays "12.05". Unparsable input returns "0".
     */
    public static String getFormatPrice(String price) {
        try {
            float fprice = Float.valueOf(price);
            double dprice = (double) fprice / 100;
            String formatPrice = String.format("%.2f", dprice);
            if ("0".equals(formatPrice.substring(formatPrice.length() - 1))) {
                formatPrice = formatPrice.substring(0, formatPrice.length() - 1);
                if ("0".equals(formatPrice.substring(formatPrice.length() - 1))) {
                    formatPrice = formatPrice.substring(0, formatPrice.indexOf("."));
                }
            }
            return formatPrice;
        } catch (Exception e) {
            return "0";
        }
    }

    public static String getFormatWeight(String price) {
        String formatPrice = "";
        try {
            // Integer division truncates, so "2500" gives "2"; unparsable input leaves the empty
            // string.
            formatPrice = String.valueOf(Long.valueOf(price).longValue() / 1000);
        } catch (Exception e) {

        }
        return formatPrice;
    }

    public static String getFormatWeightFloat(String price) {
        String formatPrice = "";
        try {
            // The float variant keeps one decimal, so "2500" gives "2.5" and bad input gives "".
            formatPrice = String.format("%.1f", Long.valueOf(price).longValue() / 1000f);
        } catch (Exception e) {

        }
        return formatPrice;
    }

    /**
     * Appends "KG" to the truncated weight, so bad input yields just "KG".
     */
    public static String getFormatWeight(Context context, String price) {
        String formatPrice = getFormatWeight(price);
        return formatPrice + "KG";
    }

    /**
     * 获取两个日期之间的所有日期
     *
     * @param beginDate
     *            起始日期
     * @param endDate
     *            结束日期
     */
    public static ArrayList<Date> getDatesBetweenTwoDate(Date beginDate, Date endDate) {
        // The result holds beginDate, each whole-day step strictly before endDate, then endDate.
        // Begin at midnight of day 1 and end at midnight of day 3 gives day 1, day 2, day 3; equal
        // dates give the same date twice.
        ArrayList<Date> ret = new ArrayList<Date>();

        ret.add(beginDate);

        Calendar beginCale = Calendar.getInstance();
        beginCale.setTime(beginDate);
        while (true) {
            beginCale.add(Calendar.DAY_OF_MONTH, 1);
            if (endDate.after(beginCale.getTime())) {
                ret.add(beginCale.getTime());
            } else {
                break;
            }
        }
        ret.add(endDate);
        return ret;
    }

    public static String toDecima(byte num) {
        return String.valueOf(toDecimaInt(num));
    }

    /**
     * Formats the byte as two hex digits and parses them back, giving its unsigned value 0–255:
     * byte -1 becomes "FF" and then 255.
     */
    public static int toDecimaInt(byte num) {
        try {
            return Integer.parseInt(String.format("%02X", num), 16);
        } catch (Exception ee) {
            ee.printStackTrace();
            Log.e("lsw", ee.getMessage());
            return 0;
        }

    }


    /**
     * Two uppercase hex digits per byte with no separator, so {0x5A, 0x00} gives "5A00".
     */
    public static String toHexString(byte[] value) {
        StringBuffer st = new StringBuffer();
        for (byte num : value) {
            st.append(String.format("%02X", num));
        }
        return st.toString();
    }

    /**
     * Unsigned decimals, each followed by a space, including after the last one.
     */
    public static String toDecimaString(byte[] value) {
        StringBuffer st = new StringBuffer();
        for (int i = 0; i < value.length; i++) {
            st.append(toDecimaInt(value[i]));
            st.append(" ");
        }
        return st.toString();
    }


    /**
     * Lowercase hex with no padding; 255 gives "ff".
     */
    public static String toHexStr(int decimal) {
        return Integer.toHexString(decimal);
    }

    /**
     * Parses base-16 text; non-hex input throws NumberFormatException.
     */
    public static String toDecimalismString(String hex) {
        return Integer.valueOf(hex, 16).toString();
    }

    /**
     * Uses the signed value, zero-padded to two characters: 5 gives "05", while -5 gives "-5".
     */
    public static String getNumberFormat(byte num) {
        int i = num;
        return String.format("%02d", i);
    }


    public static String getYearFormat(byte num) {
        // Prepends "20" to the signed decimal text with no padding, so 9 gives "209".
        return "20" + String.valueOf(num);
    }

    /**
     * XOR of all values, 0 for an empty array; {1, 2, 3} gives 1^2=3, then 3^3=0.
     */
    public static int findLost(int data[]) {
        int chk = 0;
        for (int i = 0; i < data.length; i++) {
            chk = chk ^ data[i];
        }
        Log.e("lsw", "chk = " + chk);
        return chk;
    }




    /**
     * Raw comparator ordering readings by measureTime parsed as "yyyy-MM-dd HH:mm", ascending. A
     * cast or parse failure makes the pair compare as equal.
     */
    public static class SortClass implements Comparator {

        @Override
        public int compare(Object a, Object b) {
            try {
                PressureBean o1 = (PressureBean) a;
                PressureBean o2 = (PressureBean) b;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date1 = sdf.parse(o1.measureTime);
                Date date2 = sdf.parse(o2.measureTime);
                return date1.compareTo(date2);
            } catch (Exception e) {
                Log.e("lsw", e.getMessage());
                return 0;
            }
        }
    }


    /**
     * Null gives null, and fewer than 8 readings returns the same list unchanged. Otherwise it
     * takes 6 samples at round(i×size/6) and then the last reading, 7 in all. For size 10 that
     * picks indices 0, 2, 3, 5, 7, 8 and then 9.
     */
    public static List<PressureBean> computeaAvgValue(List<PressureBean> dataList) {
        if (U.isNull(dataList)) return null;
        if (U.notNull(dataList) && dataList.size() < 8) return dataList;
        List<PressureBean> list = new ArrayList<>();
        // 均分成6个数据
        int space = dataList.size();
        for (int i = 0; i < 6; i++) {
            float idx = i * ((float)space / 6f);
            int index = Math.round(idx);
            if (index >= space)
                index = space - 2;
            try {
                list.add(dataList.get(index));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        list.add(dataList.get(space - 1));
        return list;
    }


    public static void compressPhoto(Context context, File realFile) {
        TProgress.show();
    }


    /**
     * GPS 或网络定位是否可用
     */
    public static final boolean isGpsEnable(Context context) {
        LocationManager lm = ((LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE));
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }






}
