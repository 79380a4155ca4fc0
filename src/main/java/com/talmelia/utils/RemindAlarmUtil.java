/*
 * Turns an "H:mm" string into epoch milliseconds for that time today in the default time zone,
 * with seconds and milliseconds zeroed. For example "07:30" gives today at 07:30:00.000, even when
 * that moment has already passed.
 */
package com.talmelia.utils;

import java.util.Calendar;

public class RemindAlarmUtil {
    public static long getCalendar(String date) {
        String[] strs = date.split(":");
        String hour = strs[0];
        String minute = strs[1];
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        System.out.println(System.currentTimeMillis());
        return calendar.getTimeInMillis();

    }
}
