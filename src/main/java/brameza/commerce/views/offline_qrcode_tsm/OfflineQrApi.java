/*
 * Singleton that asks the server's paylist endpoint for an account's pay list. The raw response
 * reaches the callback on the main thread through HttpHelper.
 */
package brameza.commerce.views.offline_qrcode_tsm;

import android.net.Uri;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.api.HttpHelper;
import brameza.commerce.session.RequestCallback;

public class OfflineQrApi {
    private static final OfflineQrApi INSTANCE = new OfflineQrApi();

    public static OfflineQrApi getInstance() {
        return INSTANCE;
    }

    public void getPayList(String account, RequestCallback callback) {
        // Uri.encode escapes the account so that characters such as '&' or spaces cannot break the
        // query.
        HttpHelper.get(ApiConfig.getBaseUrl() + "paylist?account=" + Uri.encode(account), callback);
    }
}
