/*
 * Lays the activity's content out behind the status bar and tints the bar black at the given
 * alpha.
 */
package brameza.commerce.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class StatusBarUtil {
    public static void setTranslucent(Activity activity, int statusBarAlpha) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // statusBarAlpha is expected in the range 0 to 255: 0 gives a clear bar, 255 an opaque
        // black one.
        activity.getWindow().setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
    }
}
