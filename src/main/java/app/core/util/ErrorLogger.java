/*
 * Logs a throwable with its stack trace; a null message is printed as "null".
 */
package app.core.util;

import android.util.Log;

public class ErrorLogger {
    public static void log(Throwable ex) {
        Log.e("ErrorLogger", String.valueOf(ex.getMessage()), ex);
    }
}
