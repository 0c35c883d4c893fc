/*
 * Wraps a SharedPreferences so that string values are written AES-encrypted and Base64-encoded,
 * and are read back by decoding and decrypting them. The constructor derives a single key from the
 * package name and the device's ANDROID_ID. getString and the Editor each build a fresh cipher
 * from that key for every value. A value stored under a different package or device id normally
 * fails to decrypt, and getString then returns the caller's default.
 */
package lorlavo.vending.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values are stored AES-encrypted, with a key made from the app's package
 * and the device's id, so that they are not readable as plain text.
 */
public class ObscuredSharedPreferences {

    private SharedPreferences delegate;
    private SecretKeySpec key;

    public ObscuredSharedPreferences(Context context, SharedPreferences delegate) {
        this.delegate = delegate;
        String secret = context.getPackageName() + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            // The SHA-256 digest is 32 bytes, and its first 16 become an AES-128 key.
            key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A value that can't be decrypted counts as missing.
     */
    public String getString(String name, String defValue) {
        String stored = delegate.getString(name, null);
        if (stored == null) return defValue;
        try {
            // Base64.decode throws IllegalArgumentException on malformed text, and a wrong key or
            // corrupt bytes make doFinal throw a GeneralSecurityException; both cases end in the
            // default below.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return defValue;
        }
    }

    public Editor edit() {
        return new Editor(delegate.edit());
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        // A new Cipher is built on every call, because a Cipher keeps state between init and
        // doFinal.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, key);
        return cipher;
    }

    public class Editor {
        private SharedPreferences.Editor delegate;

        private Editor(SharedPreferences.Editor delegate) {
            this.delegate = delegate;
        }

        public Editor putString(String name, String value) {
            try {
                // The value is written as Base64 without line breaks, matching the NO_WRAP decode
                // in getString; a null value throws NullPointerException at getBytes.
                delegate.putString(name, Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public boolean commit() {
            return delegate.commit();
        }
    }
}
