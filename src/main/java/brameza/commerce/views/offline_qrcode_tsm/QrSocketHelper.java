/*
 * Keeps a line-based TCP connection to the server host on the socket port. Codes go out as hex
 * lines, and replies reach a ResultListener on the main thread. Connecting, sending and
 * disconnecting all run in call order on one single-thread executor, and only that thread touches
 * socket, out and latest; a separate thread reads the replies. The last code sent is kept and sent
 * again on connect, so send may be called before the connection exists.
 */
package brameza.commerce.views.offline_qrcode_tsm;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import brameza.commerce.api.ApiConfig;

/** Sends each code's hex as a line; "door:<time>" and "pay:<result>" lines come back. */
public class QrSocketHelper {
    public interface ResultListener {
        /**
         * Receives the text after the first colon.
         */
        void onDoorOpened(String blDoor);

        void onPayResult(String message);
    }

    /**
     * Serialises all socket work. After disconnect shuts it down, any later connectSocket or send
     * is rejected.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private Socket socket;
    private PrintWriter out;
    /**
     * The most recent hex code, kept even while disconnected, so that connecting sends it first.
     */
    private String latest;

    public void connectSocket(ResultListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        io.execute(() -> {
            try {
                // The host comes from the base URL, so HTTP and the socket always talk to the same
                // host.
                socket = new Socket(Uri.parse(ApiConfig.getBaseUrl()).getHost(), ApiConfig.getSocketPort());
                // Auto-flush sends each println at once instead of leaving it in a buffer.
                out = new PrintWriter(socket.getOutputStream(), true);
                // Sends again the code that send stored before the connection was up.
                if (latest != null) {
                    out.println(latest);
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // readLine blocks, so reading runs on its own thread and the executor stays free
                // for send and disconnect.
                new Thread(() -> {
                    try {
                        // The loop ends when the server closes the stream (null) or the socket is
                        // closed locally (IOException).
                        for (String line; (line = in.readLine()) != null; ) {
                            // A limit of 2 splits only at the first colon: "pay:Paid: 12.50" keeps
                            // "Paid: 12.50" as the message.
                            String[] message = line.split(":", 2);
                            main.post(() -> {
                                // Lines with any other prefix are dropped.
                                if (message[0].equals("door")) {
                                    listener.onDoorOpened(message[1]);
                                } else if (message[0].equals("pay")) {
                                    listener.onPayResult(message[1]);
                                }
                            });
                        }
                    } catch (IOException closed) {
                        // disconnected
                    }
                }).start();
            } catch (IOException e) {
                // A failed connect is only logged. out stays null, so later sends just update
                // latest.
                e.printStackTrace();
            }
        });
    }

    public void send(String hex) {
        io.execute(() -> {
            // Stored before the null check, so a later connectSocket can send it.
            latest = hex;
            if (out != null) {
                out.println(hex);
            }
        });
    }

    public void disconnect() {
        io.execute(() -> {
            try {
                if (socket != null) {
                    // Closing the socket makes the reader thread's readLine throw, which ends that
                    // thread.
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        // shutdown still runs the queued close, then refuses new tasks, so this helper cannot be
        // reused.
        io.shutdown();
    }
}
