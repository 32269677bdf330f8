package net.calroza.metrobel;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.events.StartUpSyncFinishedEventListener;
import net.calroza.metrobel.stubserver.StubServer;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helper. start() starts the replacement back-end server (stubs/server) with fresh seed state
 * and points the app's server URL setting at it, through SettingsDAOSharedPreferences with the
 * application context; stop() waits for the app's background calls (AsyncTasks, counted from
 * start() on) to end, so none answers into the next test's app, and ends it. Call start() in
 * @Before (after AppSingletons.reset, if used) and stop() in @After.
 */
public final class ServerTestSupport {

    /**
     * The app's background calls handed to an executor and not yet ended; one started by another
     * call counts before that call ends.
     */
    private static final AtomicInteger running = new AtomicInteger();

    private ServerTestSupport() {
    }

    public static StubServer start() {
        // Every AsyncTask runs on the app's thread pool (those queued on the serial executor too),
        // counted from its start to its end.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        StubServer server = StubServer.start();
        AppContext.init(ApplicationProvider.getApplicationContext());
        SettingsDAOSharedPreferences.instance().saveServerUrl(server.baseUrl());
        return server;
    }

    public static void stop(StubServer server) {
        if (server != null) {
            settle();
            server.stop();
        }
    }

    /**
     * A logged-in user: stores a new session the way LoginServiceImpl does after a login (e-mail
     * and session code, data cleared), then runs the app's start-up sync and waits for its end.
     */
    public static void logIn(StubServer server, String email) {
        UserCredentialsDAOSharedPreferences.instance().save(email, server.newSession(email));
        DataManager dataManager = DataManagerImpl.instance();
        dataManager.clearData();
        AtomicBoolean finished = new AtomicBoolean();
        StartUpSyncFinishedEventListener listener = () -> finished.set(true);
        NotificationCenter.addObserver(listener, StartUpSyncFinishedEventListener.EVENT);
        dataManager.executeStartUpSyncDataManagerTask();
        waitFor(finished::get);
        NotificationCenter.removeObserver(listener, StartUpSyncFinishedEventListener.EVENT);
    }

    /**
     * Waits until no background call of the app runs and what they posted has run on the main
     * looper, as a user who looks at the screen before the next step would. Not while the server
     * is held (PassbookScreens.beforeServerAnswers).
     */
    public static void settle() {
        do {
            waitFor(() -> running.get() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (running.get() != 0);
    }

    /**
     * Runs the main looper (its clock moving 50 ms a turn, so delayed posts run too) until the
     * condition holds, for up to 10 s of real time; the app's calls run on background threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
