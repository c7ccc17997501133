/*
 * Persists the server's pay list and builds codes from it. savePayList stores the same JSON under
 * two keys, createOfflineCode signs a fresh QR payload from the saved parameters, and the intent
 * builders hand a QR or a bar code to BarCodeActivity. The two keys are read separately, so the
 * offline parameters can be emptied while the account list stays readable.
 */
package brameza.commerce.views.offline_qrcode_tsm;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import java.security.GeneralSecurityException;

import brameza.commerce.utils.NetworkUtil;
import brameza.commerce.utils.PrefsUtil;
import brameza.commerce.views.BarCodeActivity;
import brameza.commerce.views.offline_qrcode_tsm.model.V2PayList;
import brameza.commerce.views.offline_qrcode_tsm.qrcode.QrCodeBuilder;
import brameza.commerce.views.offline_qrcode_tsm.qrcode.crypto.HashKeyCipher;

public class OfflineQrHelper {
    private static final String PARAMS = "offline_qr_code_params";
    private static final String PAY_LIST = "pay_list";
    private static final Gson GSON = new Gson();

    public static void savePayList(V2PayList list) {
        String json = GSON.toJson(list);
        PrefsUtil.put(PARAMS, json);
        PrefsUtil.put(PAY_LIST, json);
    }

    /** A code with a fresh timestamp and pay way "0" offline, "1" online; null without saved parameters. */
    public static byte[] createOfflineCode(boolean offline) {
        // With no saved parameters this returns null; createBigQrIntent then passes a null
        // qr_code, and BarCodeActivity falls back to code_num.
        V2PayList saved = load(PARAMS);
        if (saved == null) {
            return null;
        }
        V2PayList.ObjBean obj = saved.getObj();
        String hashKey;
        try {
            // The stored USERHASHKEY is in HashKeyCipher's form. A wrong key or altered text fails
            // GCM's check and throws here, which yields null.
            hashKey = HashKeyCipher.decrypt(obj.getUSERHASHKEY());
        } catch (GeneralSecurityException e) {
            return null;
        }
        // At most the first 32 characters of the decrypted key sign the code: a 40-character key
        // is cut to 32, a 20-character one is used whole.
        hashKey = hashKey.substring(0, Math.min(32, hashKey.length()));
        // Field positions are fixed by this argument order: field 3 is the timestamp and field 6
        // the pay way, as the tests read them after splitting on '|'.
        return QrCodeBuilder.build(obj.getBARCODE(), obj.getVERSION(), obj.getKEYID(), QrCodeBuilder.timestamp(), "1", obj.getOFFLINEEFFECTIVETIME(), offline ? "0" : "1", obj.getOFFLINEUSERDATA(), hashKey);
    }

    public static Intent createBigQrIntent(Activity activity) {
        // Offline mode is chosen when no network is connected at this moment, so the same call
        // gives pay way "0" or "1" depending on connectivity.
        return new Intent(activity, BarCodeActivity.class).putExtra("qr_code", createOfflineCode(!NetworkUtil.isConnected(activity)));
    }

    public static Intent createBarCodeIntent(Activity activity, int index, String payCode, String quanId) {
        // Reads PAY_LIST, not PARAMS, so it still works after the offline parameters were emptied.
        // It needs a saved pay list and an index inside LIST.
        V2PayList.ObjBean obj = load(PAY_LIST).getObj();
        String name = obj.getLIST().get(index).getSNAME();
        // Example: barcode "6200012345678" with payCode "00" gives code_num "620001234567800";
        // quanId "Q7" turns the name into "Campus card Q7".
        return new Intent(activity, BarCodeActivity.class).putExtra("code_num", obj.getBARCODE() + payCode)
                .putExtra("title", quanId == null ? name : name + " " + quanId);
    }

    private static V2PayList load(String key) {
        String json = PrefsUtil.get(key);
        // Returns null when the key holds nothing, which createOfflineCode checks.
        return json.isEmpty() ? null : GSON.fromJson(json, V2PayList.class);
    }
}
