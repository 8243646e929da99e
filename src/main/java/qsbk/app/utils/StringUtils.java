package qsbk.app.utils;

public class StringUtils {

    /**
     * An unread count as a badge shows it: up to 99, then "99+".
     */
    public static String getUnreadCountStr(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }
}
