/*
 * Picks white or black text for a colour; getTitleColor uses a translucent black (alpha 222) on
 * light backgrounds.
 */
package app.core.util;

import android.graphics.Color;

public class ColorUtils {
    /** White on a dark colour, black on a light one. */
    public static int getContrastColor(String color) {
        return isDark(Color.parseColor(color)) ? Color.WHITE : Color.BLACK;
    }

    public static int getTitleColor(int background) {
        return isDark(background) ? Color.WHITE : Color.argb(222, 0, 0, 0);
    }

    private static boolean isDark(int color) {
        // Weighted brightness below 160 counts as dark: pure red scores about 76, so it is dark,
        // and yellow about 226, so it is light.
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color) < 160;
    }
}
