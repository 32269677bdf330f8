/*
 * Checks the life cycle of a stored registration. After the singleton reset,
 * RegisterDAOSharedPreferences.instance() starts with nothing stored. save() makes the e-mail and
 * password readable, and removeUserRegistration() clears them again. The raw preferences file is
 * also read directly, to see that the stored password differs from what getPassword() returns.
 */
package net.calroza.metrobel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import net.calroza.metrobel.dao.RegisterDAO;
import net.calroza.metrobel.dao.impl.RegisterDAOSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AndroidJUnit4.class)
public class RegisterDAOSharedPreferencesTest {

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void registrationExistsFromSaveUntilRemoved() {
        RegisterDAO registerDAO = RegisterDAOSharedPreferences.instance();
        assertFalse(registerDAO.existsUserRegistration());

        registerDAO.save("ana@example.org", "secreto1");

        assertTrue(registerDAO.existsUserRegistration());
        assertEquals("ana@example.org", registerDAO.getEmail());
        assertEquals("secreto1", registerDAO.getPassword());
        // The password is not kept in plain text.
        String stored = ApplicationProvider.getApplicationContext()
                .getSharedPreferences("RegisterSharedPreferences", Context.MODE_PRIVATE)
                .getString("password", null);
        // Reads the raw "password" entry of the "RegisterSharedPreferences" file. It must be
        // present here, or contains() throws a NullPointerException, while getPassword() above
        // still returns the original text.
        assertFalse(stored.contains("secreto1"));

        registerDAO.removeUserRegistration();

        assertFalse(registerDAO.existsUserRegistration());
        // After removal the e-mail reads as null rather than as an empty string.
        assertNull(registerDAO.getEmail());
    }
}
