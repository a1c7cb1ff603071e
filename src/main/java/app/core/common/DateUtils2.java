package app.core.common;

import java.util.Locale;

public class DateUtils2 {
    /** Seconds as m:ss, or h:mm:ss from an hour on; empty when unknown. */
    public static String formatDuration(Integer seconds) {
        if (seconds == null || seconds < 0) {
            return "";
        }
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
