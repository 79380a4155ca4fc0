/*
 * Static helpers, plus a small calendar holder, that turn millisecond timestamps, second
 * timestamps and date strings into Chinese display text, countdowns and comparisons. Most methods
 * create their own SimpleDateFormat or Calendar on each call and read System.currentTimeMillis as
 * "now". Many of them return a default value (null, an empty string, 0, -1 or false) when parsing
 * fails. Two methods share static state: parseDateToSellForFavor reuses one GMT calendar, and
 * isOverlap reuses the static HH:mm format. An instance only holds a Calendar that its constructor
 * sets.
 */
package cn.selnetro.wristband.helper;

import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateHepler {
    /**
     * 当天
     */
    public static final String PRIOR_SELL_TIME_1 = "今天 HH:mm 优先购";
    /**
     * 第2天
     */
    public static final String PRIOR_SELL_TIME_2 = "明天 HH:mm 优先购";
    /**
     * 第3天
     */
    public static final String PRIOR_SELL_TIME_3 = "后天 HH:mm 优先购";
    /**
     * The Chinese characters are not pattern letters, so SimpleDateFormat copies them through
     * unchanged around the month, day, hour and minute fields.
     */
    public static final String PRIOR_SELL_TIME_4 = "MM月dd日 HH:mm 优先购";
    public static final String PRIOR_SELL_TIME_5 = "yyyy-MM-dd";
    public static final String PRIOR_SELL_TIME_6 = "yyyy年MM月dd日";

    public static final String PRIOR_SELL_TIME_7 = "MM-dd";

    public static final String PRIOR_SELL_TIME_8 = "yyyy-MM-dd HH:mm";

    /**
     * These patterns are used by parseDateToPreHeatSellTimeInMillis. Pattern 1 is the dated
     * default, and patterns 2, 3 and 6 are for today, tomorrow and the day after.
     */
    public static final String PRE_HEAT_SELL_TIME_1 = "MM月dd日 HH:mm 开售";
    public static final String PRE_HEAT_SELL_TIME_2 = "今天 HH:mm 开售";
    public static final String PRE_HEAT_SELL_TIME_3 = "明天 HH:mm 开售";
    public static final String PRE_HEAT_SELL_TIME_4 = "MM月dd日 开售";
    public static final String PRE_HEAT_SELL_TIME_5 = "HH时mm分ss秒后 开售";

    public static final String PRE_HEAT_SELL_TIME_6 = "后天 HH:mm 开售";

    /**
     * yyyy-MM-dd HH:mm
     */
    public static final String SELL_TIME_FROM = "yyyy-MM-dd HH:mm";


    /**
     * parseDateToPreHeatSellTimeInMillis declares a local variable with the same name, so that
     * method creates and changes its own instance, not this one.
     */
    static final SimpleDateFormat formatter = new SimpleDateFormat(
            SELL_TIME_FROM);
    static final SimpleDateFormat YMD_FORMATTER = new SimpleDateFormat("MM月dd日");
    static final SimpleDateFormat YMD_FORMATTER2 = new SimpleDateFormat("MM月dd日 HH:mm");
    /**
     * The calendar is fixed to GMT, so a duration in milliseconds read through HOUR_OF_DAY, MINUTE
     * and SECOND gives its own hours, minutes and seconds with no local offset. Every call to
     * parseDateToSellForFavor resets and reads this one instance.
     */
    private static final GregorianCalendar mGregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"),
            Locale.US);
    /**
     * Shared by isOverlap. Parsing only HH:mm puts every result on the same day, so only the time
     * of day is compared.
     */
    public static SimpleDateFormat format = new SimpleDateFormat("HH:mm");

    /**
     * The moment the instance stands for, set once by whichever constructor ran.
     */
    private Calendar mRightNow;


    /**
     * @param mmdd 毫秒时间戳字符串，为空时使用当前时间
     */
    public DateHepler(String mmdd) {
        // Starts from the current time; a null or empty string leaves it at that.
        this();
        if (TextUtils.isEmpty(mmdd))
            return;
        // Long.valueOf throws NumberFormatException for text that is not a decimal long, and that
        // exception reaches the caller.
        mRightNow.setTimeInMillis(Long.valueOf(mmdd));
    }

    public DateHepler() {
        mRightNow = Calendar.getInstance();
    }

    public DateHepler(long seviceTime) {
        long localTime = System.currentTimeMillis();
        // The calendar is set to the sum of the argument and the local clock, so passing 0 gives
        // the present moment.
        long diff = seviceTime + localTime;
        mRightNow = Calendar.getInstance();
        mRightNow.setTimeInMillis(diff);
    }

    /**
     * 将毫秒时间戳转换成时间
     *
     * @param time a long.
     * @return a {@link java.lang.String} object.
     */
    public static String translateToTimeString(long time) {
        // Builds text such as 3月5日9:07 for 09:07 on 5 March in the local time zone. Calendar
        // months start at 0, so 1 is added; the hour is not padded and the minute is padded by
        // getMinute.
        String timeStr = null;
        Calendar cr = Calendar.getInstance();
        cr.setTimeInMillis(time);
        try {
            if (cr != null) {
                int month = cr.get(Calendar.MONTH) + 1;
                timeStr = month + "月" + cr.get(Calendar.DAY_OF_MONTH) + "日"
                        + cr.get(Calendar.HOUR_OF_DAY) + ":"
                        + getMinute(cr.get(Calendar.MINUTE) + "");

            }
        } catch (Exception ignore) {
        }
        return timeStr;
    }

    /**
     * Adds a leading zero to a one-character string, so "7" becomes "07". Null and longer strings
     * come back unchanged.
     */
    public static String getMinute(String minute) {
        if (minute != null && minute.length() == 1) {
            minute = "0" + minute;
        }
        return minute;
    }

    public static long getVirtualOrderTime(String time) {
        long virtualOrderTime = 0l;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // The date is parsed as local midnight. Unparseable or null input is caught, and the
            // method returns 0.
            virtualOrderTime = simpleDateFormat.parse(time).getTime();
        } catch (Exception e) {
        }
        return virtualOrderTime;
    }

    /**
     * Returns -1 if either argument is not a decimal long or the window has not started yet, 0
     * once now reaches end, and otherwise the milliseconds left. For example, start 1000, end 5000
     * and now 3000 give 2000.
     */
    public static long getTimeLeaving(String nowTime, String endTime) {
        long start;
        long end;
        try {
            start = Long.valueOf(nowTime);
            end = Long.valueOf(endTime);
        } catch (NumberFormatException e) {
            return -1l;
        }

        long now = System.currentTimeMillis();
        if (now < start) {
            return -1l;
        }
        if (now >= end) {
            return 0l;
        }
        return end - now;
    }

    public static long getNowTimemillis() {
        return System.currentTimeMillis();
    }

    /**
     * 判断开始日期是否不晚于结束日期
     *
     * @param beginTime a {@link java.lang.String} object.
     * @param endTime   a {@link java.lang.String} object.
     * @return 开始日期不晚于结束日期时为真
     */
    public static boolean isInRangeTime(String beginTime, String endTime) {
        // Both dates parse to local midnight, so the comparison is by calendar day. Equal dates
        // count as in range, and any parse failure leaves the result false.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        boolean isInRangeTime = false;
        try {
            long start = df.parse(beginTime).getTime();
            long end = df.parse(endTime).getTime();
            isInRangeTime = (start <= end);
        } catch (Exception e) {
        }
        return isInRangeTime;
    }

    /**
     * 将毫秒时间戳转换成开售时间字符串
     *
     * @param unixTime a long.
     * @return a {@link java.lang.String} object.
     */
    public static String parseDateToPreHeatSellTimeInMillis(long unixTime) {
        String countdown = "";
        try {
            // The dated pattern is the starting result; it is kept when the sale is 72 or more
            // hours past today's midnight.
            SimpleDateFormat formatter = new SimpleDateFormat(PRE_HEAT_SELL_TIME_1);
            countdown = formatter.format(unixTime);
            long now = System.currentTimeMillis();
            long times = unixTime - now;
            if (times > 0) {
                long hour = (times / 3600000);
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTimeZone(TimeZone.getDefault());
                calendar.setTimeInMillis(now);
                // roll changes only the named field without carrying into larger ones, so
                // subtracting each field's own value moves the calendar to the start of today
                // while keeping the date.
                calendar.roll(Calendar.HOUR_OF_DAY, -calendar.get(Calendar.HOUR_OF_DAY));
                calendar.roll(Calendar.MINUTE, -calendar.get(Calendar.MINUTE));
                calendar.roll(Calendar.SECOND, -calendar.get(Calendar.SECOND));

                // 距今天零点的小时数
                long startHour = (unixTime - calendar.getTimeInMillis()) / 3600000;
                // For example, if now is 22:00 and the sale is at 01:30 tomorrow, startHour is 25,
                // so the tomorrow pattern is chosen.
                if (startHour < 24) {
                    formatter.applyPattern(PRE_HEAT_SELL_TIME_2);
                    countdown = formatter.format(unixTime);
                } else if (startHour < 48) {
                    formatter.applyPattern(PRE_HEAT_SELL_TIME_3);
                    countdown = formatter.format(unixTime);
                } else if (startHour < 72) {
                    formatter.applyPattern(PRE_HEAT_SELL_TIME_6);
                    countdown = formatter.format(unixTime);
                }
            } else {
                // A start time that is now or already past is formatted with the today pattern,
                // whatever its date.
                formatter.applyPattern(PRE_HEAT_SELL_TIME_2);
                countdown = formatter.format(unixTime);
            }

        } catch (Exception ignore) {
        }
        return countdown;
    }

    /**
     * 将毫秒时长转换成 "时分秒后 开售" 字符串
     *
     * @param ms a long.
     * @return a {@link java.lang.String} object.
     */
    public static String parseDateToSellForFavor(long ms) {
        // The duration is read as a GMT time of day. For example, 3,725,000 ms gives 01时02分05秒后
        // 开售. Only the part below 24 hours appears, because days are never read.
        mGregorianCalendar.setTimeInMillis(ms);
        int hours = mGregorianCalendar.get(Calendar.HOUR_OF_DAY);
        int minutes = mGregorianCalendar.get(Calendar.MINUTE);
        int seconds = mGregorianCalendar.get(Calendar.SECOND);
        // The hour part is left out when it is zero, so 65,000 ms gives 01分05秒后 开售.
        if (hours > 0) {
            return getHourText(hours) + getMinuteText(minutes) + getSecondText(seconds) + "后 开售";
        } else {
            return getMinuteText(minutes) + getSecondText(seconds) + "后 开售";
        }
    }

    /**
     * These helpers pad values 0 to 9 to two digits and append the unit character.
     */
    private static String getHourText(int hours) {
        return hours > 9 ? hours + "时" : "0" + hours + "时";
    }

    private static String getMinuteText(int minutes) {
        return minutes > 9 ? minutes + "分" : "0" + minutes + "分";
    }

    private static String getSecondText(int seconds) {
        return seconds > 9 ? seconds + "秒" : "0" + seconds + "秒";
    }

    /**
     * @param format a {@link java.lang.String} object.
     * @param millSec a long.
     * @return a {@link java.lang.String} object.
     */
    public static String transferLongToDate(String format, long millSec) {
        // Formats in the default locale and time zone; an invalid pattern makes the
        // SimpleDateFormat constructor throw IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(millSec);
        return sdf.format(date);

    }

    public static String transferMillisecondToDate(String dateFormat, long millSec) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(new Date(millSec));
    }

    /**
     * @return 1 白天, 2 夜晚
     */
    public static int getCurrentTimeDayOrNight() {
        // Local hours 8 through 19 return 1, and all other hours return 2.
        long nowTime = System.currentTimeMillis();
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTimeInMillis(nowTime);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        if (hourOfDay >= 8 && hourOfDay < 20) {
            return 1;
        } else if (hourOfDay >= 8 && hourOfDay < 20) {
            return 1;
        }
        return 2;
    }

    /**
     * Values 1 and 2 match the results of getCurrentTimeDayOrNight, and values 3 to 5 are the
     * results of getCurrentTimePeriod.
     */
    public static final int TIME_IN_DAY = 1;//        白天 08~20
    public static final int TIME_IN_NIGHT = 2; //        夜晚 20~08
    public static final int TIME_DAY = 3;//        白天 09~21
    public static final int TIME_NIGHT = 4; //        夜晚 21~24
    public static final int TIME_MORNING = 5;//         凌晨 00~09

    public static int getCurrentTimePeriod() {
        long nowTime = System.currentTimeMillis();
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTimeInMillis(nowTime);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 9 to 20 give TIME_DAY, hours 21 to 23 give TIME_NIGHT, and hours 0 to 8 fall
        // through to TIME_MORNING.
        if (hourOfDay >= 9 && hourOfDay < 21) {
            return TIME_DAY;
        } else if (hourOfDay >= 21 && hourOfDay < 24) {
            return TIME_NIGHT;
        }
        return TIME_MORNING;
    }

    /**
     * 早于当前时间
     *
     * @param time a {@link java.lang.String} object.
     * @return a boolean.
     */
    public static boolean isBeforeNowBySeriveTime(String time) {
        // The text is parsed in local time. Only ParseException is caught, and in that case the
        // result is false.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date();
        long nowTime = currentDate.getTime();
        boolean before = false;
        try {
            Date parse = format.parse(time);
            long currentTime = parse.getTime();
            before = currentTime < nowTime;
        } catch (ParseException e) {
        }
        return before;
    }

    public static long getTimeStamp(long start) {
        long nowTime = System.currentTimeMillis();
        // The result is positive for a past start and negative for one in the future.
        long diff = nowTime - start;
        return diff;
    }


    /**
     * The argument is read as seconds since the epoch, and the result is the milliseconds from now
     * until then. For example, "1000" with now at 999,000 ms gives 1,000; unparseable text gives
     * 0.
     */
    public static long getRestTimeFromNowToEndTime(String endTimeLong) {
        long end = 0;
        long now = System.currentTimeMillis();
        try {
            end = Long.parseLong(endTimeLong);
        } catch (Exception e) {
            return 0;
        }
        return (end * 1000 - now);
    }

    public static long paresTimeFromTime(long serviceTime, String targetTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        // serviceTime is cut down to its local HH:mm:ss and parsed again, so that both times sit
        // on the same parsed day and can be subtracted.
        String current = formatter.format(new Date(serviceTime));
        long x;
        long y;
        try {
            x = formatter.parse(targetTime).getTime();
            y = formatter.parse(current).getTime();
        } catch (Exception ignored) {
            return 0;
        }
        // This returns the time until the next occurrence of targetTime. For example, if now is
        // 23:00:00 and the target is 01:00:00, the result is 1h + 24h - 23h = 2h. Equal times give
        // a full 24 hours.
        if (x > y) {
            return (x - y);
        } else {
            return (x + 24 * 3600 * 1000 - y);
        }
    }

    public static long computeMinTimeDelayFromNow(long serviceTime, List<String> targets) {
        long minDelay = 0;
        if (targets == null || targets.isEmpty()) {
            return minDelay;
        }
        // A zero delay, which is what a parse failure produces, is skipped. A positive first entry
        // seeds the minimum, and later entries replace it only when they are smaller.
        for (int i = 0; i < targets.size(); i++) {
            long delay = paresTimeFromTime(serviceTime, targets.get(i));
            if (delay > 0L) {
                if (i == 0 || delay < minDelay) {
                    minDelay = delay;
                }
            }
        }
        return minDelay;
    }


    /**
     * 获取年龄
     *
     * @param yearBirth  年
     * @param monthBirth 月
     * @param dayOfBirth 日
     * @return 年龄
     * @throws Exception 出生年份不早于今年时
     */
    public static int getAge(int yearBirth, int monthBirth, int dayOfBirth)
            throws Exception {
        int age;
        Calendar cal = Calendar.getInstance();
        int yearNow = cal.get(Calendar.YEAR);
        // Calendar.MONTH starts at 0 for January, and monthBirth is compared with it directly, so
        // the birth month must use the same numbering.
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(new Date());

        // Throws when the birth year is this year or later.
        if (yearNow <= yearBirth) {
            throw new Exception("你选择的年龄有误");
        }

        age = yearNow - yearBirth;
        // One year is taken off when the birthday has not come yet this year. For example, a
        // difference of 30 years with the birthday later this month gives 29.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }

    private static final String TICK_FORMAT1 = "还剩:%s天%s时%s分%s秒";
    private static final String TICK_FORMAT2 = "还剩:%s小时%s分%s秒";
    private static final String TICK_FORMAT3 = "还剩:%s分%s秒";
    private static final String TICK_FORMAT4 = "还剩:%s秒";

    public static String getSellTimeCountDown(long countdown) {
        long now = System.currentTimeMillis();
        long times = countdown - now;
        String format = null;
        // The largest nonzero unit picks the pattern, and smaller units are shown even when zero.
        // For example, 90,061,000 ms left gives 还剩:1天1时1分1秒; a target already reached returns
        // null.
        if (times > 0) {
            long s = times / 1000;
            int seconds = (int) (s % 60);
            int minutes = (int) (s / 60 % 60);
            int hours = (int) (s / 3600 % 24);
            int days = (int) (s / 86400);

            if (days > 0) {
                format = String.format(TICK_FORMAT1, days, hours, minutes, seconds);
            } else if (hours > 0) {
                format = String.format(TICK_FORMAT2, hours, minutes, seconds);
            } else if (minutes > 0) {
                format = String.format(TICK_FORMAT3, minutes, seconds);
            } else {
                format = String.format(TICK_FORMAT4, seconds);
            }

        }
        return format;
    }

    //得到现在时间
    public static String getNowTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    //得到现在日期
    public static String getNowDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }


    public static String getTimeString() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        return df.format(calendar.getTime());
    }

    /***
     * 将时间转换为时间戳
     */
    public static String dateToStamp(String s) {

        String res;
        // Parses in local time and returns the epoch milliseconds as decimal text.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long ts = date.getTime();
        res = String.valueOf(ts);
        return res;
    }

    /*
     * 将时间戳转换为时间
     */
    public static String times(String s) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
        Long time = Long.valueOf((s));
        // s must fit in an int, or parseInt throws. Multiplying by 1000L makes the product a long,
        // so seconds become milliseconds without int overflow.
        int i = Integer.parseInt(s);
        String format = sdf.format(new Date(i * 1000L));

        return format;
    }

    public static String getLongTime(int hours) {
        Calendar c = Calendar.getInstance();
        // A lenient Calendar carries a negative hour back into the previous day. For example,
        // 02:00 minus 5 hours gives 21:00 on the day before.
        c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY) - hours);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Log.v("time", sdf.format(c.getTime()));
        return sdf.format(c.getTime());
    }

    /***
     * 确定日期1是否大于日期2
     **/
    public static boolean isDateOneBigger(String str1, String str2) {
        // The result is true only when the first date is strictly later; equal dates give false.
        boolean isBigger = false;
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = sdf.parse(str1);
            dt2 = sdf.parse(str2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dt1.getTime() > dt2.getTime()) {
            isBigger = true;
        } else if (dt1.getTime() < dt2.getTime()) {
            isBigger = false;
        }
        long a = dt1.getTime();
        long b = dt2.getTime();
        int c = (a < b) ? -1 : ((a == b) ? 0 : 1);
        return isBigger;
    }


    //判断两个时间段是否重叠
    public static boolean isOverlap(String startTimeStr1, String endTimeStr1, String startTimeStr2, String endTimeStr2) {
        Date startTime1;
        Date endTime1;
        Date startTime2;
        Date endTime2;
        try {
            // Uses the shared static HH:mm format, and any unparseable string makes the answer
            // false.
            startTime1 = format.parse(startTimeStr1);
            endTime1 = format.parse(endTimeStr1);
            startTime2 = format.parse(startTimeStr2);
            endTime2 = format.parse(endTimeStr2);
        } catch (ParseException ignore) {
            return false;
        }
        // The result is true when either interval's start falls inside the other interval, and
        // touching endpoints count. For example, 08:00–10:00 and 10:00–12:00 overlap because
        // startTime2 is after startTime1 and not after endTime1.
        return (startTime1.getTime() >= startTime2.getTime()
                && startTime1.getTime() < endTime2.getTime())
                || (startTime1.getTime() > startTime2.getTime()
                && startTime1.getTime() <= endTime2.getTime())
                || (startTime2.getTime() >= startTime1.getTime()
                && startTime2.getTime() < endTime1.getTime())
                || (startTime2.getTime() > startTime1.getTime()
                && startTime2.getTime() <= endTime1.getTime());
    }

}
