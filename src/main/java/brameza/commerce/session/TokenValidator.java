/*
 * Sends the saved token to the server's token endpoint. It passes the server's numeric answer on
 * as resultCode, or -1 when the request failed or the reply was not all digits.
 */
package brameza.commerce.session;

import android.net.Uri;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.api.HttpHelper;
import brameza.commerce.model.UserMe;

public class TokenValidator {
    private static final TokenValidator INSTANCE = new TokenValidator();

    public static TokenValidator getInstance() {
        return INSTANCE;
    }

    public void validate(RequestCallback callback) {
        HttpHelper.get(ApiConfig.getBaseUrl() + "token?token=" + Uri.encode(UserMe.load().getToken()), (requestCode, status, msg) -> {
            // Example: body "1" gives resultCode 1, while body "ok", an empty body or an I/O
            // failure gives -1.
            boolean answered = status == 0 && msg.toString().matches("\\d+");
            // msg is passed on unchanged, so on failure the caller still gets the error text.
            callback.onResult(requestCode, answered ? Integer.parseInt(msg.toString()) : -1, msg);
        });
    }
}
