/*
 * Checks two rules the account tests depend on. The first is which screen LauncherActivity opens
 * after its two-second wait, given what the DAOs hold. The second is which NotificationCenter
 * event each server answer to a session call posts. setUp points the app's singletons at the new
 * test application before anything is stored. The launcher tests move time on the main looper. The
 * event test starts its own StubServer and records events through a Recorder that is subscribed
 * only while one call runs.
 */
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
import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.dao.impl.NewAppSessionDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.RegisterDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.DataSetChangeEventListener;
import net.calroza.metrobel.events.DataSetNotModifiedEventListener;
import net.calroza.metrobel.events.DeactivateUserConnectionErrorEventListener;
import net.calroza.metrobel.events.DeactivateUserMessageEventListener;
import net.calroza.metrobel.events.ForbiddenEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.events.VersionNotSupportedEventListener;
import net.calroza.metrobel.service.impl.DeactivateUserServiceImpl;
import net.calroza.metrobel.stubserver.StubServer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Rules the account jobs rest on: where the launcher routes from what is stored, and which event
 * each answer of a session call posts.
 */
@RunWith(AndroidJUnit4.class)
public class AccountRulesTest {

    private static final String ANA = "ana.garcia@example.org";

    @Before
    public void setUp() throws Exception {
        // Without this, the singletons would still read the SharedPreferences of an earlier test's
        // application.
        AppSingletons.reset(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void launcherOpensStartScreenTwoSecondsAfterFreshInstall() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // At 1900 ms nothing has started yet. The extra 100 ms reaches 2000 ms, when StartActivity
        // opens and the launcher finishes.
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
        // All three states are stored at once, then removed one at a time. Each launch shows the
        // next one in priority: session code, then registration, then pending device session.
        UserCredentialsDAOSharedPreferences.instance().save(ANA, "0b2f3c4d-1111-2222-3333-444455556666");
        RegisterDAOSharedPreferences.instance().save("nuevo@example.org", "Z9wabc123");
        NewAppSessionDAOSharedPreferences.instance().save(ANA, "9a8b7c6d-1111-2222-3333-444455556666");

        assertEquals(PassbookActivity.class, launch());
        UserCredentialsDAOSharedPreferences.instance().removeSessionCode();
        // removeSessionCode leaves the username behind, which is what finally routes to
        // DemandNewAppSessionActivity.
        assertEquals(LoginRegistrationActivity.class, launch());
        RegisterDAOSharedPreferences.instance().removeUserRegistration();
        assertEquals(CheckNewAppSessionActivity.class, launch());
        NewAppSessionDAOSharedPreferences.instance().removeNewAppSession();
        // The e-mail kept after a logout leads to asking for a new device session.
        assertEquals(DemandNewAppSessionActivity.class, launch());
    }

    @Test
    public void sessionCallAnswersMapToEvents() throws Exception {
        StubServer server = ServerTestSupport.start();
        try {
            ServerTestSupport.logIn(server, ANA);
            DataManagerImpl dataManager = (DataManagerImpl) DataManagerImpl.instance();
            assertEquals("[DataSetNotModified]", events(dataManager::updatePersonalData)); // 304: hash is current

            DeactivateUserServiceImpl deactivate = (DeactivateUserServiceImpl) DeactivateUserServiceImpl.instance();
            JSONObject otherEmail = new JSONObject().put("userEmail", "otra@example.org");
            assertEquals("[DeactivateUserMessage: El correo electrónico no coincide con el de su cuenta.]",
                    events(() -> deactivate.httpPostDeactivateUserRequestTask(otherEmail))); // 406
            // Answers 410 for this account, which posts only VersionNotSupported.
            server.setAccountState(ANA, 410);
            assertEquals("[VersionNotSupported]", events(() -> deactivate.httpPostDeactivateUserRequestTask(otherEmail)));
            server.setAccountState(ANA, 0);
            // Puts the state back to 0 and opens a newer session, so the app's code is answered
            // with Forbidden.
            server.newSession(ANA);
            assertEquals("[Forbidden]", events(() -> deactivate.httpPostDeactivateUserRequestTask(otherEmail)));
            // Port 9 refuses connections, so the call posts a connection error with the text
            // Offline.
            SettingsDAOSharedPreferences.instance().saveServerUrl("http://127.0.0.1:9");
            assertEquals("[DeactivateUserConnectionError: Offline]",
                    events(() -> deactivate.httpPostDeactivateUserRequestTask(otherEmail)));
        } finally {
            // Stopped in finally, so a failed assert doesn't leave the server running into the
            // next test.
            ServerTestSupport.stop(server);
        }
    }

    /** The events (with their text) a call posts. */
    private static String events(Runnable call) {
        // The recorder is subscribed to the six event names only while the call runs, so only
        // events posted before call.run returns are counted. The list prints as, for example,
        // [Forbidden].
        List<String> events = new ArrayList<>();
        Recorder recorder = new Recorder(events);
        String[] names = {"DataSetChangeEvent", "DataSetNotModifiedEvent", "DeactivateUserMessageEvent",
                "DeactivateUserConnectionErrorEvent", "ForbiddenEvent", "VersionNotSupportedEvent"};
        for (String name : names) {
            NotificationCenter.addObserver(recorder, name);
        }
        call.run();
        for (String name : names) {
            NotificationCenter.removeObserver(recorder, name);
        }
        return events.toString();
    }

    /**
     * One listener for the six events. Each entry is the event's name, followed after a colon by
     * the text when the event carries one.
     */
    private static final class Recorder implements DataSetChangeEventListener, DataSetNotModifiedEventListener,
            DeactivateUserMessageEventListener, DeactivateUserConnectionErrorEventListener, ForbiddenEventListener,
            VersionNotSupportedEventListener {
        private final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        public void onDataSetChange() { events.add("DataSetChange"); }
        public void onDataSetNotModified() { events.add("DataSetNotModified"); }
        public void onDeactivateUserMessage(String message) { events.add("DeactivateUserMessage: " + message); }
        public void onDeactivateUserConnectionError(String message) { events.add("DeactivateUserConnectionError: " + message); }
        public void onForbidden() { events.add("Forbidden"); }
        public void onVersionNotSupported() { events.add("VersionNotSupported"); }
    }

    private static Class<?> launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Two seconds matches the launcher's delay. If no screen was started, reading the intent
        // fails with an exception rather than an assert.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        try {
            return Class.forName(shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
