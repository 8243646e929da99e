/*
 * Logging front end over android.util.Log. Every public level method funnels into log, which
 * checks the global LOGGABLE switch, drops empty messages, prefixes the tag through getTag and
 * applies printf-style formatting before dispatching to the matching Log call. The throwable
 * overload of e skips formatting and the empty-message check. getFormattedStackTrace is separate:
 * it renders a Throwable's app-side stack frames as text.
 */
package qsbk.app.core.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class LogUtils {

    /**
     * Public and mutable, so any caller can turn all output from this class on or off at runtime;
     * it is checked on every call.
     */
    public static boolean LOGGABLE = true;

    public static final String DEFAULT_TAG = "Remix";

    private static boolean isLoggable() {
       return LOGGABLE;
    }

    public static void v(String message) {
        log(Log.VERBOSE, DEFAULT_TAG, message);
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void v(String tag, String msg, Object... args) {
        log(Log.VERBOSE, tag, msg, args);
    }

    public static void d(String message) {
        log(Log.DEBUG, DEFAULT_TAG, message);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, msg, args);
    }

    public static void i(String message) {
        log(Log.INFO, DEFAULT_TAG, message);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void i(String tag, String msg, Object... args) {
        log(Log.INFO, tag, msg, args);
    }

    public static void w(String message) {
        log(Log.WARN, DEFAULT_TAG, message);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void w(String tag, String msg, Object... args) {
        log(Log.WARN, tag, msg, args);
    }

    public static void e(String message) {
        log(Log.ERROR, DEFAULT_TAG, message);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Object... args) {
        log(Log.ERROR, tag, msg, args);
    }

    /**
     * Unlike log, this path has no empty-message check, and "" + msg turns a null message into the
     * text "null" rather than dropping it.
     */
    public static void e(String tag, String msg, Throwable throwable) {
        if (isLoggable()) {
            Log.e(getTag(tag), "" + msg, throwable);
        }
    }

    /**
     * Example: "Net" becomes "Remix-Net", "RemixPlayer" already contains the default tag and is
     * kept, and null or "" becomes "Remix".
     */
    private static String getTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return DEFAULT_TAG;
        }
        if (!tag.contains(DEFAULT_TAG)) {
            tag = DEFAULT_TAG + "-" + tag;
        }
        return tag;

    }

    private static void log(int level, String tag, String msg, Object... args) {
        if (!isLoggable()) {
            return;
        }
        // Empty or null messages are dropped silently, before any tag or format work.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        tag = getTag(tag);

        String message;

        // This runs even when args is empty, so a literal '%' in msg can make format throw; the
        // catch logs the raw text with the error instead of losing the line.
        try {
            message = String.format(Locale.getDefault(), msg, args);
        } catch (Exception e) {
            message = "format「" + msg + "」, but occur an error: " + e;
        }

        // Only these five levels produce output; any other level value logs nothing.
        switch (level) {
            case Log.ERROR:
                Log.e(tag, message);
                break;
            case Log.WARN:
                Log.w(tag, message);
                break;
            case Log.INFO:
                Log.i(tag, message);
                break;
            case Log.DEBUG:
                Log.d(tag, message);
                break;
            case Log.VERBOSE:
                Log.v(tag, message);
                break;
        }
    }

    public static String getFormattedStackTrace(Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] traces = throwable.getStackTrace();
        for (StackTraceElement element : traces) {
            String line = element.toString();
            // Stops at the first frame starting with "android.", so any app frames below it are
            // left out; an empty trace yields "".
            if (line.startsWith("android.")) {
                break;
            }
            sb.append("\tat ").append(element).append("\n");
        }
        return sb.toString();
    }
}
