/*
 * Keeps a username and an encrypted session code in a private preferences file of its own. save
 * encrypts the code through FraudPreventionManager, and getSessionCode decrypts it on read.
 * isSessionCodeEncrypted inspects the stored value to tell whether it is ciphertext, and
 * encryptData converts a stored code in place. removeSessionCode deletes only the code, so the
 * username survives it.
 */
package net.calroza.metrobel.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.utils.FraudPreventionManager;

public class UserCredentialsDAOSharedPreferences implements UserCredentialsDAO {

    private static final String TAG_LOG = UserCredentialsDAOSharedPreferences.class.getSimpleName();

    private static final String USER_CREDENTIALS_SHARED_PREFERENCES = "UserCredentialsSharedPreferences";

    private static final String PERSISTENT_USERNAME_KEY = "username";
    private static final String PERSISTENT_SESSION_CODE_KEY = "sessionCode";

    private static UserCredentialsDAOSharedPreferences userCredentialsDAO;
    private static SharedPreferences sharedPreferences;

    private UserCredentialsDAOSharedPreferences() {

    }

    public static UserCredentialsDAO instance() {
        if (userCredentialsDAO == null) {
            Context context = AppContext.getContext();

            userCredentialsDAO = new UserCredentialsDAOSharedPreferences();

            sharedPreferences = context.getSharedPreferences(USER_CREDENTIALS_SHARED_PREFERENCES,
                    Context.MODE_PRIVATE);
        }

        return userCredentialsDAO;
    }

    @Override
    public void save(String username, String sessionCode) {
        String encryptedSessionCode = encryptSessionCode(sessionCode);

        saveUsername(username);
        saveSessionCode(encryptedSessionCode);
    }

    /**
     * The username is stored as given, without encryption.
     */
    public void saveUsername(String username) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PERSISTENT_USERNAME_KEY, username);
        editor.commit();
    }

    /**
     * Stores its argument unchanged. save and encryptData both pass ciphertext here, because
     * getSessionCode always decrypts.
     */
    public void saveSessionCode(String sessionCode) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PERSISTENT_SESSION_CODE_KEY, sessionCode);
        editor.commit();
    }

    private String encryptSessionCode(String sessionCode) {
        return FraudPreventionManager.instance().encrypt(sessionCode);
    }

    @Override
    public String getUsername() {
        return sharedPreferences.getString(PERSISTENT_USERNAME_KEY, null);
    }

    @Override
    public String getSessionCode() {
        String sessionCode = sharedPreferences.getString(PERSISTENT_SESSION_CODE_KEY, null);

        return decryptSessionCode(sessionCode);
    }

    private String decryptSessionCode(String encryptedSessionCode) {
        if (encryptedSessionCode == null) {
            return null;
        }

        return FraudPreventionManager.instance().decrypt(encryptedSessionCode);
    }

    @Override
    public boolean existsSessionCode() {
        return sharedPreferences.contains(PERSISTENT_SESSION_CODE_KEY);
    }

    @Override
    public void removeSessionCode() {
        // Only the code is removed, so getUsername keeps returning the saved username afterwards.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove(PERSISTENT_SESSION_CODE_KEY);

        editor.commit();
    }

    @Override
    public boolean isSessionCodeEncrypted() {
        String sessionCode = sharedPreferences.getString(PERSISTENT_SESSION_CODE_KEY, null);

        if (sessionCode == null) {
            return false;
        }

        if (!isValueDecryptable(sessionCode)) {
            return false;
        }

        // getSessionCode reads the same key again. The null check above means it holds a value
        // here.
        String decryptedSessionCode = getSessionCode();
        int separatorIndex = decryptedSessionCode.indexOf("-");

        return (separatorIndex == 8);
    }

    private boolean isValueDecryptable(String value) {
        return FraudPreventionManager.instance().isDecryptable(value);
    }

    @Override
    public void encryptData() {
        Log.d(TAG_LOG, "Encrypting user data credentials, only the sessionCode");
        String sessionCode = sharedPreferences.getString(PERSISTENT_SESSION_CODE_KEY, null);
        if (sessionCode == null)
            return;
        String encryptedSessionCode = encryptSessionCode(sessionCode);
        saveSessionCode(encryptedSessionCode);
        Log.d(TAG_LOG, "Session code encrypted.");
    }
}
