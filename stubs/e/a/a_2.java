package e.a;

import android.util.Log;

/** Stand-in for the app's obfuscated logger library: formats the message and hands it to Log. */
public class a_2 {
    public static void c(String format, Object... args) {
        Log.d("brameza", args.length == 0 ? format : String.format(format, args));
    }
}
