/*
 * Process-wide singleton for reaching the saved user; it caches nothing, so every call re-reads
 * and re-parses preferences.
 */
package brameza.commerce.session;

import brameza.commerce.model.UserMe;

public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public UserMe getUser() {
        return UserMe.load();
    }

    public String getLoginFlag() {
        return getUser().getLoginFlag();
    }
}
