package net.calroza.metrobel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Map;

import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test helper for the passbook and purchase tests. The screens a run has opened are kept top
 * first; opening one pauses the one below it and going back resumes it, so only the screen on
 * top observes the app's events, as on a device.
 */
final class PassbookScreens {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** Fresh app state (singletons, event observers, sounds), the replacement server started. */
    static StubServer startApp() throws Exception {
        AppSingletons.reset(ApplicationProvider.getApplicationContext());
        Field observers = NotificationCenter.class.getDeclaredField("observers");
        observers.setAccessible(true);
        ((Map<?, ?>) observers.get(null)).clear();
        // The check-in sounds (CancellationAudioManager) are prepared by every screen.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        return ServerTestSupport.start();
    }

    static void stopApp(StubServer server) throws Exception {
        ServerTestSupport.stop(server);
        FirebaseApp.clearInstancesForTest();
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /** The user logs in and the Passbook opens with the passes listed. */
    PassbookActivity passbook(StubServer server, String email) {
        ServerTestSupport.logIn(server, email);
        PassbookActivity passbook = open(PassbookActivity.class, new Intent());
        ServerTestSupport.waitFor(() -> passes(passbook).getCount() > 0);
        return passbook;
    }

    /** From the Passbook's buy bar to the catalogue, once it has arrived. */
    BuyActivity buy(StubServer server, String email) {
        tap(passbook(server, email), R.id.buyLayout);
        BuyActivity buy = next(BuyActivity.class);
        ServerTestSupport.waitFor(() -> categories(buy).getCount() > 0);
        return buy;
    }

    static ListView passes(PassbookActivity passbook) {
        return passbook.findViewById(R.id.passesListView);
    }

    static ListView categories(BuyActivity buy) {
        return buy.findViewById(R.id.purchasablePassCategoriesListView);
    }

    static ListView purchasable(BuyActivity buy) {
        return buy.findViewById(R.id.purchasablePassesListView);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        intent.setClass(ApplicationProvider.getApplicationContext(), type);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        stack.push(controller);
        return controller.get();
    }

    /** Opens the screen the top screen has just started. */
    <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(stack.peek().get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The top screen has finished: the one below comes back. */
    Activity back() {
        stack.pop().pause();
        stack.peek().resume();
        idle();
        return stack.peek().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits until a dialog with the message shows, and returns it. */
    static AlertDialog awaitDialog(String message) {
        ServerTestSupport.waitFor(() -> dialog() != null && dialog().isShowing() && message.equals(message(dialog())));
        return dialog();
    }

    static String message(AlertDialog dialog) {
        CharSequence message = dialog == null ? null : shadowOf(dialog).getMessage();
        return message == null ? "" : message.toString();
    }

    /** No other dialog is left open (a progress dialog, say) under the one shown. */
    static void assertOnlyShowing(Dialog shown) {
        assertTrue(shown.isShowing());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog == shown || !dialog.isShowing());
        }
    }

    /**
     * Runs a step while the server holds back its answers (its hooks and calls share one lock),
     * as a network would: a screen that starts its call and then shows its progress dialog has the
     * dialog up before the answer comes to close it.
     */
    static void beforeServerAnswers(StubServer server, Runnable step) {
        synchronized (server) {
            step.run();
        }
    }

    /** The wallet balance the server holds for the user. */
    static double wallet(StubServer server, String email) {
        return server.user(email).getAsJsonObject("user").get("walletBalance").getAsDouble();
    }

    /** Taps a dialog button (DialogInterface.BUTTON_POSITIVE, ...). */
    static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static void tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    /** Taps the first view that shows the text. */
    static void tapText(Activity activity, int textRes) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textRes),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    static void tapRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The object a page's script calls as injectedObject. */
    static Object bridge(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("injectedObject");
    }

    /** What the page's script does: injectedObject.postMessage(json). */
    static void postMessage(Object bridge, String json) {
        try {
            bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, json);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String text(Activity activity, int viewId) {
        return text(activity.getWindow().getDecorView(), viewId);
    }

    static String text(View root, int viewId) {
        return ((TextView) root.findViewById(viewId)).getText().toString();
    }
}
