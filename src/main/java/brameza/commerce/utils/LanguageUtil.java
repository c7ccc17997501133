/*
 * Singleton that reports whether the device's default locale language is "zh", checked anew on
 * every call.
 */
package brameza.commerce.utils;

import java.util.Locale;

public class LanguageUtil {
    private static final LanguageUtil INSTANCE = new LanguageUtil();

    public static LanguageUtil getInstance() {
        return INSTANCE;
    }

    public boolean isChinese() {
        return Locale.getDefault().getLanguage().equals("zh");
    }
}
