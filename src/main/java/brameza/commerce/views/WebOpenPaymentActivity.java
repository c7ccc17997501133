/*
 * Opens the server's pay page in a WebView, appending the param extra unchanged as its query
 * string.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.webkit.WebView;

import brameza.commerce.api.ApiConfig;

public class WebOpenPaymentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // param is appended verbatim, so the caller must pass it already URL-encoded.
        webView.loadUrl(ApiConfig.getBaseUrl() + "pay?" + getIntent().getStringExtra("param"));
    }
}
