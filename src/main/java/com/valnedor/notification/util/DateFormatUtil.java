package com.valnedor.notification.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
    public static String trans(long timeTick) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = new Date();
        dt.setTime(timeTick);
        String timeLabel = "n/a";
        String delay = String.valueOf(System.currentTimeMillis() - dt.getTime());
        if (delay.contains("-")) {
            delay = "00000000000000";
        }
        long d = Long.parseLong(delay) / 1000;
        // 计算差多少秒
        if (d < 60) {
            timeLabel = Integer.valueOf((int) d) + "秒前";
        } else if (60 <= d && d < 120) {
            timeLabel = "1分钟前";
        } else if (120 <= d && d < 3600) {
            timeLabel = Integer.valueOf((int) d / 60) + "分钟前";
        } else if (3600 <= d && d < 3600 * 24) {
            timeLabel = Integer.valueOf((int) d / 3600) + "小时前";
        } else if (3600 * 24 <= d && d < 3600 * 24 * 2) {
            timeLabel = "昨天";
        } else if (3600 * 24 * 2 <= d && d < 3600 * 24 * 30) {
            timeLabel = Integer.valueOf((int) d / (3600 * 24)) + "天前";
        } else {
            timeLabel = Integer.valueOf((int) (d / (3600 * 24 * 30))) + "月前";
        }
        return timeLabel;
    }
}
