/*
 * Formats the message with Locale.US, then logs it at verbose level under the given tag.
 */
package yo.host.ui.radar.utils;

import android.util.Log;

import java.util.Locale;

public class Logger {

    public static void v(String tag, String format, Object... args) {
        Log.v(tag, String.format(Locale.US, format, args));
    }
}
