package net.calroza.metrobel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.calroza.metrobel.AppContext;

/**
 * Cifrado de los datos guardados en el dispositivo (códigos de sesión, recibos, peticiones
 * pendientes). AES-256-GCM con una clave que la aplicación crea la primera vez y guarda en sus
 * preferencias privadas. El texto cifrado es Base64 (NO_WRAP) de [versión | IV | cifrado + tag],
 * en una sola línea.
 *
 * La clave nunca se sustituye una vez creada: todo lo guardado depende de ella.
 */
public final class FraudPreventionManager {

    private static final String TAG_LOG = "FraudPreventionManager";

    private static final String FRAUD_PREVENTION_SHARED_PREFERENCES = "FraudPreventionSharedPreferences";
    private static final String PERSISTENT_SECRET_KEY = "secretKey";

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final byte VERSION = 1;
    private static final int KEY_SIZE_BITS = 256;
    private static final int IV_SIZE_BYTES = 12;
    private static final int TAG_SIZE_BITS = 128;

    private static FraudPreventionManager fraudPreventionManager;

    private final SecretKey secretKey;
    private final SecureRandom secureRandom = new SecureRandom();

    private FraudPreventionManager(SecretKey secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Lazy singleton. Creates the key on first use if refreshIfRequired has not run.
     */
    public static synchronized FraudPreventionManager instance() {
        if (fraudPreventionManager == null) {
            fraudPreventionManager = new FraudPreventionManager(loadOrCreateKey());
        }
        return fraudPreventionManager;
    }

    /**
     * Makes sure the key exists (it is created only when none is stored) and drops the cached
     * instance, so the next instance() reads the stored key again. Safe to call any number of
     * times: an existing key is never replaced.
     */
    public static synchronized void refreshIfRequired() {
        loadOrCreateKey();
        fraudPreventionManager = null;
    }

    /**
     * @return the value encrypted, or null for null.
     */
    public String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_SIZE_BYTES];
            secureRandom.nextBytes(iv);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_SIZE_BITS, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));

            byte[] output = new byte[1 + iv.length + encrypted.length];
            output[0] = VERSION;
            System.arraycopy(iv, 0, output, 1, iv.length);
            System.arraycopy(encrypted, 0, output, 1 + iv.length, encrypted.length);

            return Base64.encodeToString(output, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Log.e(TAG_LOG, "Error encrypting value", e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the plain text, or "" when the value was not encrypted with this key (so
     * new JSONObject(decrypt(x)) throws JSONException instead of NullPointerException).
     */
    public String decrypt(String value) {
        String decrypted = decryptOrNull(value);
        return (decrypted == null) ? "" : decrypted;
    }

    /**
     * True only when the value was encrypted with this key: the GCM tag must verify. A plain value
     * (for instance a plain session code) is not decryptable.
     */
    public boolean isDecryptable(String value) {
        return decryptOrNull(value) != null;
    }

    private String decryptOrNull(String value) {
        if (value == null) {
            return null;
        }
        byte[] input;
        try {
            input = Base64.decode(value, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (input.length < 1 + IV_SIZE_BYTES + TAG_SIZE_BITS / 8 || input[0] != VERSION) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(TAG_SIZE_BITS, input, 1, IV_SIZE_BYTES));
            byte[] decrypted = cipher.doFinal(input, 1 + IV_SIZE_BYTES, input.length - 1 - IV_SIZE_BYTES);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Reads the stored key; creates and stores a new one only when none is stored.
     */
    private static SecretKey loadOrCreateKey() {
        SharedPreferences sharedPreferences = AppContext.getContext()
                .getSharedPreferences(FRAUD_PREVENTION_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        String storedKey = sharedPreferences.getString(PERSISTENT_SECRET_KEY, null);
        if (storedKey != null) {
            return new SecretKeySpec(Base64.decode(storedKey, Base64.NO_WRAP), "AES");
        }

        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(KEY_SIZE_BITS);
            SecretKey secretKey = keyGenerator.generateKey();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PERSISTENT_SECRET_KEY, Base64.encodeToString(secretKey.getEncoded(), Base64.NO_WRAP));
            editor.commit();

            Log.i(TAG_LOG, "New encryption key created");
            return secretKey;
        } catch (GeneralSecurityException e) {
            Log.e(TAG_LOG, "Error creating encryption key", e);
            throw new IllegalStateException(e);
        }
    }
}
