/*
 * Loads the server's login page in a WebView and waits for the redirect to the brameza scheme. It
 * then saves that URL's query parameters as the new UserMe and closes.
 */
package brameza.commerce.views;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.model.UserMe;

/** The server's login page, which hands the session back as brameza://login?account=..&sno=..&token=..&flag=.. */
public class WebLoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (!"brameza".equals(uri.getScheme())) {
                    return false;
                }
                // Absent parameters become null fields. Saving replaces the whole stored user, so
                // LoginState and the token checks see the new token at once.
                new UserMe(uri.getQueryParameter("account"), uri.getQueryParameter("sno"), uri.getQueryParameter("token"), uri.getQueryParameter("flag")).save();
                finish();
                // Returning true keeps the WebView from trying to load the custom scheme.
                return true;
            }
        });
        webView.loadUrl(ApiConfig.getBaseUrl() + "login");
    }
}
