/*
 * Keeps a username and an encrypted session code in a private preferences file of its own. save
 * encrypts the code through FraudPreventionManager before storing it, and getSessionCode decrypts
 * it on every read; the username is stored as given. existsNewAppSession checks only the
 * session-code key. removeNewAppSession deletes both keys in one commit.
 */
package net.calroza.metrobel.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.dao.NewAppSessionDAO;
import net.calroza.metrobel.utils.FraudPreventionManager;

public class NewAppSessionDAOSharedPreferences implements NewAppSessionDAO {

    private static final String NEW_APP_SESSION_SHARED_PREFERENCES = "NewAppSessionSharedPreferences";

    private static final String PERSISTENT_USERNAME_KEY = "username";
    private static final String PERSISTENT_SESSION_CODE_KEY = "sessionCode";

    private static NewAppSessionDAOSharedPreferences newAppSessionDAO;
    private static SharedPreferences sharedPreferences;

    private NewAppSessionDAOSharedPreferences() {

    }

    public static NewAppSessionDAO instance() {
        if (newAppSessionDAO == null) {
            Context context = AppContext.getContext();

            newAppSessionDAO = new NewAppSessionDAOSharedPreferences();

            sharedPreferences = context.getSharedPreferences(NEW_APP_SESSION_SHARED_PREFERENCES,
                    Context.MODE_PRIVATE);
        }

        return newAppSessionDAO;
    }

    @Override
    public void save(String username, String sessionCode) {
        // Encryption happens before either write. The username and the code are then saved in two
        // separate commits rather than one atomic write.
        String encryptedSessionCode = encryptSessionCode(sessionCode);

        saveUsername(username);
        saveSessionCode(encryptedSessionCode);
    }

    public void saveUsername(String username) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(PERSISTENT_USERNAME_KEY, username);

        editor.commit();
    }

    /**
     * This method is public and stores its argument as is. Callers must pass already encrypted
     * text, because getSessionCode always decrypts what it reads.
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
        // When nothing is stored, the null is passed on and decryptSessionCode returns null
        // without calling the decryptor.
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
    public boolean existsNewAppSession() {
        // Returns true as soon as the session-code key exists, whether or not a username was
        // saved.
        return sharedPreferences.contains(PERSISTENT_SESSION_CODE_KEY);
    }

    @Override
    public void removeNewAppSession() {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove(PERSISTENT_USERNAME_KEY);
        editor.remove(PERSISTENT_SESSION_CODE_KEY);
        editor.commit();
    }

}
