/*
 * Formats dates with the device's short date or time pattern in the given zone, or the default
 * zone when that is null, and tells whether two dates fall on one day.
 */
package app.core.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatUtils {
    /**
     * Both dates are read in the default zone, so 23:30 and 00:10 on the next day count as
     * different days.
     */
    public static boolean isSameDay(Date a, Date b) {
        Calendar first = Calendar.getInstance();
        first.setTime(a);
        Calendar second = Calendar.getInstance();
        second.setTime(b);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatTime(Context context, Date date, TimeZone timeZone) {
        return format(DateFormat.getTimeFormat(context), date, timeZone);
    }

    public static String formatDate(Context context, Date date, TimeZone timeZone) {
        return format(DateFormat.getDateFormat(context), date, timeZone);
    }

    private static String format(java.text.DateFormat format, Date date, TimeZone timeZone) {
        format.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
        return format.format(date);
    }
}
