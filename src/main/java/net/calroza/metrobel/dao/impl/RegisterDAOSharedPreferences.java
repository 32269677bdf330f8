/*
 * Holds at most one pending registration in a private SharedPreferences file. instance() opens the
 * file once and keeps both the DAO and the preferences in static fields. save writes the email and
 * the encrypted password together, and getPassword decrypts through FraudPreventionManager.
 * removeUserRegistration clears both keys. Every other method reads the static sharedPreferences,
 * so instance() must have run first, with AppContext already holding a context.
 */
package net.calroza.metrobel.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.dao.RegisterDAO;
import net.calroza.metrobel.utils.FraudPreventionManager;

/**
 * Email plus encrypted password of a registration still waiting for activation. The password is
 * encrypted on every save, because LauncherActivity.encryptData does not cover this file.
 */
public class RegisterDAOSharedPreferences implements RegisterDAO {

    private static final String REGISTER_SHARED_PREFERENCES = "RegisterSharedPreferences";

    private static final String PERSISTENT_EMAIL_KEY = "email";
    private static final String PERSISTENT_PASSWORD_KEY = "password";

    private static RegisterDAOSharedPreferences registerDAO;
    private static SharedPreferences sharedPreferences;

    private RegisterDAOSharedPreferences() {

    }

    public static RegisterDAO instance() {
        if (registerDAO == null) {
            Context context = AppContext.getContext();

            registerDAO = new RegisterDAOSharedPreferences();

            sharedPreferences = context.getSharedPreferences(REGISTER_SHARED_PREFERENCES,
                    Context.MODE_PRIVATE);
        }

        return registerDAO;
    }

    @Override
    public void save(String email, String password) {
        // encrypt returns null for a null password, and putString with null acts as remove, so a
        // null password leaves no password key.
        String encryptedPassword = FraudPreventionManager.instance().encrypt(password);

        // Both keys go into one commit.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(PERSISTENT_EMAIL_KEY, email);
        editor.putString(PERSISTENT_PASSWORD_KEY, encryptedPassword);
        // commit writes synchronously, so the values are stored when save returns.
        editor.commit();
    }

    @Override
    public boolean existsUserRegistration() {
        // Only the email key counts, so an email saved without a password still reports a
        // registration.
        return sharedPreferences.contains(PERSISTENT_EMAIL_KEY);
    }

    @Override
    public String getEmail() {
        return sharedPreferences.getString(PERSISTENT_EMAIL_KEY, null);
    }

    @Override
    public String getPassword() {
        String password = sharedPreferences.getString(PERSISTENT_PASSWORD_KEY, null);

        if (password == null) {
            return null;
        }

        // A stored value that does not verify with the current key comes back as an empty string,
        // not null.
        return FraudPreventionManager.instance().decrypt(password);
    }

    @Override
    public void removeUserRegistration() {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove(PERSISTENT_EMAIL_KEY);
        editor.remove(PERSISTENT_PASSWORD_KEY);
        editor.commit();
    }

}
