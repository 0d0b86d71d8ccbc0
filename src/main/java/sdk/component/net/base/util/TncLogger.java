/*
 * Writes TNC log lines as the method name, the message and two extra values joined by spaces. log
 * writes at debug level, and logError writes at error level with the throwable.
 */
package sdk.component.net.base.util;

import android.content.Context;
import android.util.Log;

/**
 * Logging for the TNC component. {@link #appContext} is set by the caller before a manager is
 * initialized; the component reads its preferences and network state through it.
 */
public class TncLogger {

    public static Context appContext;

    public static void log(String tag, String method, Object msg, Object a, Object b) {
        Log.d(tag, method + ": " + msg + " " + a + " " + b);
    }

    public static void logError(String tag, String method, String msg, Throwable t) {
        Log.e(tag, method + ": " + msg, t);
    }
}
