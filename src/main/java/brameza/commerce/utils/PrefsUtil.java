/*
 * Static wrapper over one private SharedPreferences file. init must run before put or get, and
 * App.onCreate makes sure it does.
 */
package brameza.commerce.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    /**
     * Stays null until init, so an earlier put or get throws NullPointerException.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("brameza", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        // apply writes to disk in the background but updates the in-memory values at once, so an
        // immediate get sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public static String get(String key) {
        // A missing key reads as "", which callers test with isEmpty.
        return prefs.getString(key, "");
    }
}
