/*
 * Watches the external image store and calls the listener when a changed image's display name
 * contains "screenshot". The call order is create, setListener, then start; stop unregisters the
 * observer, and start may register it again.
 */
package brameza.commerce.views;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

public class SecurityMonitor extends ContentObserver {
    public interface Listener {
        /**
         * Receives the matched display name.
         */
        void onTriggered(String info);
    }

    private final Activity activity;
    private Listener listener;

    private SecurityMonitor(Activity activity) {
        // The main-looper Handler makes onChange, and so the listener, run on the main thread,
        // where views may be touched.
        super(new Handler(Looper.getMainLooper()));
        this.activity = activity;
    }

    public static SecurityMonitor create(Activity activity) {
        return new SecurityMonitor(activity);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        // true for notifyForDescendants: changes to single image URIs under the collection arrive
        // too.
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
    }

    public void stop() {
        // After this no further change reaches the listener, which matters once the activity is
        // destroyed.
        activity.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Asks only for the DISPLAY_NAME of the changed item; try-with-resources closes the
        // cursor.
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            // The match ignores case, so "Screenshot_x.png" matches. A null cursor or an empty
            // result is ignored.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0).toLowerCase().contains("screenshot")) {
                // setListener must come before start, since a match calls the listener without a
                // null check.
                listener.onTriggered(cursor.getString(0));
            }
        }
    }
}
