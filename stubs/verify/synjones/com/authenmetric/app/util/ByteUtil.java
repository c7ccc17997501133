package verify.synjones.com.authenmetric.app.util;

/** Stand-in for the authentication library's byte helper: bytes as lower-case hex. */
public class ByteUtil {
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
