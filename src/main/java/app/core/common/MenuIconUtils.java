/*
 * Recolours a menu item's icon with a colour resource; mutate gives the wrapped drawable its own
 * state, so the tint reaches no other holder of that drawable.
 */
package app.core.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class MenuIconUtils {
    public static void tintIcon(Context context, MenuItem item, int colorRes) {
        Drawable icon = DrawableCompat.wrap(item.getIcon()).mutate();
        DrawableCompat.setTint(icon, ContextCompat.getColor(context, colorRes));
        item.setIcon(icon);
    }
}
