/*
 * Treats the user as logged in when the saved token is non-empty, re-reading preferences on every
 * call.
 */
package brameza.commerce.session;

import android.text.TextUtils;

import brameza.commerce.model.UserMe;

public class LoginState {
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(UserMe.load().getToken());
    }
}
