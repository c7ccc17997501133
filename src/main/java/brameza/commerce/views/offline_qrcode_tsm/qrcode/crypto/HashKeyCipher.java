/*
 * Encrypts and decrypts short strings with AES-GCM under a fixed key. GCM's authentication tag
 * travels inside the sealed bytes, so any change to either part makes decrypt throw instead of
 * returning altered text. OfflineQrHelper decrypts USERHASHKEY with it; encrypt produces the same
 * layout.
 */
package brameza.commerce.views.offline_qrcode_tsm.qrcode.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The hash key's cipher: "IV:text" in Base64, AES-GCM under a key that app and server share. */
public class HashKeyCipher {
    /**
     * The literal's UTF-8 bytes are the key itself. AES accepts only 16, 24 or 32 bytes, and
     * changing the text changes the key the server must share.
     */
    private static final SecretKeySpec KEY = new SecretKeySpec("brameza-hashkey!".getBytes(StandardCharsets.UTF_8), "AES");

    public static String encrypt(String text) throws GeneralSecurityException {
        // 12 bytes is GCM's standard IV size. A fresh random IV each call makes the same text
        // encrypt differently every time, and an IV must never repeat under one key.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        // GCM appends the 16-byte tag to the ciphertext.
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps each part on one line, and Base64 never contains ':', so the colon
        // separates the two parts without ambiguity.
        return Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws GeneralSecurityException {
        // parts[0] is the IV and parts[1] the ciphertext with its tag.
        String[] parts = text.split(":");
        byte[] sealed = Base64.decode(parts[1], Base64.NO_WRAP);
        return new String(cipher(Cipher.DECRYPT_MODE, Base64.decode(parts[0], Base64.NO_WRAP)).doFinal(sealed), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the tag length in bits; both modes must use the same value.
        cipher.init(mode, KEY, new GCMParameterSpec(128, iv));
        return cipher;
    }
}
