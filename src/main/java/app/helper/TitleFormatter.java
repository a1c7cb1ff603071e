package app.helper;

import android.content.Context;

public class TitleFormatter {
    /** The title as the action bar shows it: trimmed, empty for none. */
    public static String format(Context context, String title) {
        return title == null ? "" : title.trim();
    }
}
