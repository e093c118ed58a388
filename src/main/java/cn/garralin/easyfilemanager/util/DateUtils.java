/*
 * Formats an epoch-millisecond timestamp as year/month/day hour:minute text in the device's
 * default time zone.
 */
package cn.garralin.easyfilemanager.util;

import java.util.Date;
import java.text.SimpleDateFormat;

public class DateUtils {
    public static String formatDate(long date) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(date));
    }
}
