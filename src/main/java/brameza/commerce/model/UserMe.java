/*
 * Holds the logged-in user's account, sno, token and login flag, persisted as one Gson JSON string
 * under the "user_me" preference key.
 */
package brameza.commerce.model;

import com.google.gson.Gson;

import brameza.commerce.utils.PrefsUtil;

public class UserMe {
    private String account;
    private String userSno;
    private String token;
    private String loginFlag;

    public UserMe(String account, String userSno, String token, String loginFlag) {
        this.account = account;
        this.userSno = userSno;
        this.token = token;
        this.loginFlag = loginFlag;
    }

    /**
     * Parses preferences afresh on every call, so a save made elsewhere is seen at once.
     */
    public static UserMe load() {
        String json = PrefsUtil.get("user_me");
        // With nothing saved this returns a UserMe whose fields are all null, never null itself,
        // so callers can call the getters directly.
        return json.isEmpty() ? new UserMe(null, null, null, null) : new Gson().fromJson(json, UserMe.class);
    }

    public void save() {
        // Replaces the whole stored record. Gson omits null fields by default, and they read back
        // as null.
        PrefsUtil.put("user_me", new Gson().toJson(this));
    }

    public String getAccount() {
        return account;
    }

    public String getUserSno() {
        return userSno;
    }

    public String getToken() {
        return token;
    }

    public String getLoginFlag() {
        return loginFlag;
    }
}
