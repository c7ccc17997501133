/*
 * Reads the server base URL and the socket port from JVM system properties, falling back to
 * localhost on 8080 and 8081.
 */
package brameza.commerce.api;

/** Settings brameza.server (base URL) and brameza.socketPort (same host). */
public class ApiConfig {
    /**
     * The default ends with a slash and callers append paths such as "login" without one, so a
     * configured value needs its own trailing slash.
     */
    public static String getBaseUrl() {
        return System.getProperty("brameza.server", "http://localhost:8080/");
    }

    public static int getSocketPort() {
        return Integer.getInteger("brameza.socketPort", 8081);
    }
}
