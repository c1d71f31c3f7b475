/*
 * Turns an epoch-millisecond timestamp into a Chinese relative-time label, measured against the
 * current clock.
 */
package com.valnedor.notification.util;

import java.util.Date;

public class DateFormatUtil {
    public static String trans(long timeTick) {
        Date dt = new Date();
        dt.setTime(timeTick);
        String timeLabel = "n/a";
        String delay = String.valueOf(System.currentTimeMillis() - dt.getTime());
        // A future timestamp gives a negative difference; it is replaced by a zero string so it
        // reads as 0 seconds ago.
        if (delay.contains("-")) {
            delay = "00000000000000";
        }
        long seconds = Long.parseLong(delay) / 1000;
        // 计算差多少秒
        if (seconds < 60) {
            timeLabel = Integer.valueOf((int) seconds) + "秒前";
        } else if (60 <= seconds && seconds < 120) {
            timeLabel = "1分钟前";
        } else if (120 <= seconds && seconds < 3600) {
            timeLabel = Integer.valueOf((int) seconds / 60) + "分钟前";
        } else if (3600 <= seconds && seconds < 3600 * 24) {
            timeLabel = Integer.valueOf((int) seconds / 3600) + "小时前";
        } else if (3600 * 24 <= seconds && seconds < 3600 * 24 * 2) {
            timeLabel = "昨天";
        } else if (3600 * 24 * 2 <= seconds && seconds < 3600 * 24 * 30) {
            timeLabel = Integer.valueOf((int) seconds / (3600 * 24)) + "天前";
        } else {
            timeLabel = Integer.valueOf((int) (seconds / (3600 * 24 * 30))) + "月前";
        }
        return timeLabel;
    }
}
