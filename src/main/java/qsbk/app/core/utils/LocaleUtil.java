/*
 * Gives the language code of the default Locale, such as "en".
 */
package qsbk.app.core.utils;

import java.util.Locale;

public class LocaleUtil {

    public static String getAppLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
