/*
 * Formats a millisecond duration as minutes and seconds, and a millisecond timestamp string with a
 * caller-supplied pattern.
 */
package com.cyvozo.utillib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * 时间段格式化输出，只输出分和秒
     *
     * @param ms 毫秒
     */
    public static String formatDuration(long ms) {
        long day = ms / (24 * 60 * 60 * 1000);
        long hour = (ms - day * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
        long minute = (ms - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000) / (60 * 1000);
        long second = (ms - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000 - minute * 60 *
                1000) / 1000;
        // Days and hours are split off first and left out of the output. For example, 3,725,000 ms
        // is 1 h 2 min 5 s and gives "02分05秒".
        return (minute < 10 ? "0" + minute : minute + "") + "分" + (second < 10 ?
                "0" + second : second + "") + "秒";
    }

    /**
     * 时间戳转日期格式
     *
     * @param timestamp     单位毫秒
     * @param formatPattern 样例 "yyyy/MM/dd HH:mm:ss"
     */
    public static String formatTimestamp(String timestamp, String formatPattern) {
        // A non-numeric timestamp makes Long.parseLong throw NumberFormatException. A new
        // formatter is built per call, with the device's default time zone.
        return new SimpleDateFormat(formatPattern,
                Locale.CHINA)
                .format(new Date(Long.parseLong(timestamp)));
    }
}
