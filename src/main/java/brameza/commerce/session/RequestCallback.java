/*
 * Shared result callback: HttpHelper reports 0 or -1 as resultCode, while TokenValidator passes
 * the server's numeric answer.
 */
package brameza.commerce.session;

public interface RequestCallback {
    void onResult(int requestCode, int resultCode, Object msg);
}
