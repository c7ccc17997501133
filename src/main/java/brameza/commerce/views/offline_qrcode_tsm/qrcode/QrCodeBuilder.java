/*
 * Builds the signed payment payload that OfflineQrHelper turns into a QR. The hash key goes into
 * the digest but never into the output. A verifier holding the same key recomputes the digest over
 * everything up to the last '|', as the tests' assertSigned does.
 */
package brameza.commerce.views.offline_qrcode_tsm.qrcode;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import verify.synjones.com.authenmetric.app.util.ByteUtil;

/** The fields, each followed by '|', then the hex SHA-256 of those fields followed by the hash key. */
public class QrCodeBuilder {
    /**
     * Milliseconds since the epoch as decimal text, so codes built a millisecond apart differ in
     * field 3 and in their signature.
     */
    public static String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static byte[] build(String barCodeNum, String version, String keyId, String timestamp, String payCode, String offlineEffectiveTime, String payWayCode, String userData, String hashKey) {
        // Null fields are joined as "null". Example: fields a to h give "a|b|c|d|e|f|g|h|", and
        // the trailing '|' marks where the digest starts.
        String fields = TextUtils.join("|", new String[]{barCodeNum, version, keyId, timestamp, payCode, offlineEffectiveTime, payWayCode, userData}) + "|";
        try {
            // The digest covers the fields text with the hash key appended, all as UTF-8.
            byte[] signature = MessageDigest.getInstance("SHA-256").digest((fields + hashKey).getBytes(StandardCharsets.UTF_8));
            return (fields + ByteUtil.bytesToHexString(signature)).getBytes(StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
