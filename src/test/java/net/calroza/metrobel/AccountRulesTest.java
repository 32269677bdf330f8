package net.calroza.metrobel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import java.time.Duration;

import net.calroza.metrobel.dao.impl.NewAppSessionDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.RegisterDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Rules the account jobs rest on: where the launcher routes from what is stored.
 */
@RunWith(AndroidJUnit4.class)
public class AccountRulesTest {

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void launcherOpensStartScreenTwoSecondsAfterFreshInstall() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void launcherRoutesOnTheFirstStoredStateInPriorityOrder() {
        UserCredentialsDAOSharedPreferences.instance().save("ana.garcia@example.org", "0b2f3c4d-1111-2222-3333-444455556666");
        RegisterDAOSharedPreferences.instance().save("nuevo@example.org", "Z9wabc123");
        NewAppSessionDAOSharedPreferences.instance().save("ana.garcia@example.org", "9a8b7c6d-1111-2222-3333-444455556666");

        assertEquals(PassbookActivity.class, launch());
        UserCredentialsDAOSharedPreferences.instance().removeSessionCode();
        assertEquals(LoginRegistrationActivity.class, launch());
        RegisterDAOSharedPreferences.instance().removeUserRegistration();
        assertEquals(CheckNewAppSessionActivity.class, launch());
        NewAppSessionDAOSharedPreferences.instance().removeNewAppSession();
        // The e-mail kept after a logout leads to asking for a new device session.
        assertEquals(DemandNewAppSessionActivity.class, launch());
    }

    private static Class<?> launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        try {
            return Class.forName(shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
