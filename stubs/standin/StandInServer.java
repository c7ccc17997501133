package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import brameza.commerce.views.offline_qrcode_tsm.qrcode.crypto.HashKeyCipher;

/**
 * Stand-in for the payment server on this machine, from data.json beside it, with the door reader
 * and the till (devices) as GET /reader?code=HEX&amount=X or &door=1. It points the app at itself.
 */
public class StandInServer {
    private static final Path DIR = Paths.get("stubs", "standin");
    private final JSONObject data = new JSONObject(new String(Files.readAllBytes(DIR.resolve("data.json")), StandardCharsets.UTF_8));
    private final HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    private final ServerSocket results = new ServerSocket(0, 50, http.getAddress().getAddress());
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Each code shown (hex) and the result socket that showed it. */
    public final Map<String, Socket> shown = new ConcurrentHashMap<>();

    public StandInServer() throws Exception {
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, e.toString());
            }
        });
        http.start();
        new Thread(this::acceptResults).start();
        System.setProperty("brameza.server", "http://localhost:" + http.getAddress().getPort() + "/");
        System.setProperty("brameza.socketPort", String.valueOf(results.getLocalPort()));
    }

    public void stop() throws IOException {
        http.stop(0);
        results.close();
    }

    private void acceptResults() {
        try {
            while (true) {
                Socket socket = results.accept();
                new Thread(() -> {
                    try (Scanner lines = new Scanner(socket.getInputStream(), "UTF-8")) {
                        while (lines.hasNextLine()) {
                            shown.put(lines.nextLine(), socket);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }).start();
            }
        } catch (IOException stopped) {
            // closed by stop()
        }
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String raw = exchange.getRequestURI().getRawQuery();
        requests.add(path + "?" + raw);
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        JSONObject user = findUser(query.get("account"));
        Socket shower = shown.get(String.valueOf(query.get("code")));
        if (path.startsWith("/phonepaymentimages/")) {
            byte[] icon = Files.readAllBytes(DIR.resolve(path.substring(20)));
            exchange.sendResponseHeaders(200, icon.length);
            exchange.getResponseBody().write(icon);
            exchange.close();
        } else if (path.equals("/paylist")) {
            JSONObject answer = new JSONObject().put("retcode", user == null ? "1" : "0").put("errmsg", user == null ? "Unknown account" : "");
            if (user != null) {
                JSONObject obj = new JSONObject(user.getJSONObject("obj").toString());
                answer.put("obj", obj.put("USERHASHKEY", HashKeyCipher.encrypt(obj.getString("USERHASHKEY"))));
            }
            reply(exchange, 200, answer.toString());
        } else if (path.equals("/login") && user != null) {
            exchange.getResponseHeaders().add("Location", "brameza://login?account=" + user.getString("account")
                    + "&sno=" + user.getString("sno") + "&token=" + user.getString("token") + "&flag=" + user.getString("flag"));
            reply(exchange, 302, "");
        } else if (path.equals("/login")) {
            reply(exchange, 200, "<form>Account: <input name=account></form>");
        } else if (path.equals("/token")) {
            reply(exchange, 200, String.valueOf(data.getJSONObject("tokens").optInt(query.get("token"), 1)));
        } else if (path.equals("/pay")) {
            reply(exchange, 200, "Pay from " + query.get("account") + ": " + URLDecoder.decode(query.get("content"), "UTF-8"));
        } else if (path.equals("/reader") && shower != null) {
            String line = query.containsKey("door") ? "door:" + new Date() : "pay:Paid " + query.get("amount");
            shower.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
            reply(exchange, 200, "sent");
        } else {
            reply(exchange, 404, "not found");
        }
    }

    private JSONObject findUser(String account) throws Exception {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getJSONObject("obj").getJSONArray("LIST").toString().contains("\"ACCOUNT\":\"" + account + "\"")) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
