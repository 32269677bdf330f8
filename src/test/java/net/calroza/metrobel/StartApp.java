/*
 * A manually run start-up written as a JUnit test. It resets singletons, prepares sounds and the
 * stub server, and builds the activity named by the package's launch intent. It waits for that
 * activity to start another one, builds that one too, and walks its view tree printing each
 * visible non-empty text. The server is stopped and Firebase instances are cleared in a finally
 * block, even when a step throws.
 */
package net.calroza.metrobel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.firebase.FirebaseApp;

import net.calroza.metrobel.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The README's start command (mvn -B test -Dtest=StartApp), not part of the test run: starts the
 * replacement server on this machine, points the app at it, launches the manifest's launcher entry
 * under Robolectric and prints the screen the app reaches with its visible texts.
 */
@RunWith(AndroidJUnit4.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppSingletons.reset(ApplicationProvider.getApplicationContext());
        // Gives every MediaPlayer data source empty media info, so screens that prepare sounds can
        // create their players under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        StubServer server = ServerTestSupport.start();
        try {
            Intent launch = ApplicationProvider.getApplicationContext().getPackageManager()
                    .getLaunchIntentForPackage(ApplicationProvider.getApplicationContext().getPackageName());
            // The launcher class is looked up by name from the launch intent's component and
            // narrowed with asSubclass. A non-Activity entry therefore fails here with a
            // ClassCastException.
            Activity launcher = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            System.out.println("Server: " + server.baseUrl());
            Intent[] next = new Intent[1];
            // The one-element array lets the lambda store the started intent and still read it
            // after waitFor returns. waitFor throws after 10 s if the launcher never starts
            // another screen.
            ServerTestSupport.waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0])
                    .setup().get();
            // Runs whatever the new screen posted during setup before its texts are read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("Screen: " + screen.getClass().getName());
            printTexts(screen.getWindow().getDecorView());
        } finally {
            ServerTestSupport.stop(server);
            FirebaseApp.clearInstancesForTest();
        }
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children, because the early return stops
        // the walk below it.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews, such as unfilled fields, are left out of the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
