/*
 * Fetches a URL on a new background thread and reads the whole UTF-8 body. It then posts the
 * outcome to the callback on the main thread, so callbacks may touch views.
 */
package brameza.commerce.api;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import brameza.commerce.session.RequestCallback;

public class HttpHelper {
    public static void get(String url, RequestCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // requestCode is always 0 here; resultCode 0 means msg is the response body.
                main.post(() -> callback.onResult(0, 0, body));
            } catch (IOException e) {
                // resultCode -1 marks an I/O failure, and msg then holds the exception's text
                // instead of a body.
                main.post(() -> callback.onResult(0, -1, e.toString()));
            }
        }).start();
    }
}
