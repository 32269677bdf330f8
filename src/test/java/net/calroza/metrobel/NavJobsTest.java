/*
 * Drives the logged-in app's navigation under Robolectric, with a stub server started and stopped
 * around each test. Each test logs a user in, opens a screen, clicks menu rows, bar buttons or
 * layout buttons, and checks the activity or view intent that the shadow recorded. Reading a
 * recorded intent removes it, so each check must follow its click one for one. Other checks cover
 * opening the messages marking the last notification read, the legal link being served by the stub
 * server, the online screen's own refresh finishing without a background crash, and a push message
 * posting a notification that opens the passbook.
 */
package net.calroza.metrobel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.service.impl.FirebaseMessagingServiceImpl;
import net.calroza.metrobel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

/**
 * Side menu and bottom bar, read messages, the information screens and push notifications, for a
 * user logged in against the replacement server.
 */
@RunWith(AndroidJUnit4.class)
public class NavJobsTest {

    private static final String ANA = "ana.garcia@example.org";
    private static final String TOMAS = "tomas.diaz@example.org";

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * One helper per test instance; its open and next calls start a screen and pick up the screen
     * just started.
     */
    private final PassbookScreens screens = new PassbookScreens();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // startApp returns the running server; the same object is used for logging in and for
        // URLs, and is handed to stopApp in tearDown.
        server = PassbookScreens.startApp();
    }

    @After
    public void tearDown() throws Exception {
        PassbookScreens.stopApp(server);
    }

    @Test
    public void drawerOverflowAndBottomBarOpenTheirScreens() {
        ServerTestSupport.logIn(server, TOMAS);
        // Not laid out, so the drawer opens at once instead of animating.
        ThanksActivity screen = Robolectric.buildActivity(ThanksActivity.class)
                .create().start().postCreate(null).resume().get();

        // Clicking the home item opens the drawer on the start side.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(((DrawerLayout) screen.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        ListView drawer = screen.findViewById(R.id.list_options_menu);
        String[] labels = context.getResources().getStringArray(R.array.options_menu);
        // Targets follow the order of the drawer rows and of the options_menu string array; the
        // count check below keeps the rows and targets the same length.
        Class<?>[] targets = {ProfileActivity.class, OnlineActivity.class, InfoActivity.class,
                AboutActivity.class, TadActivity.class};
        assertEquals(targets.length, drawer.getAdapter().getCount());
        for (int i = 0; i < targets.length; i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            assertEquals(labels[i], PassbookScreens.text(row, R.id.navmenuitem_label));
            assertNotNull(((ImageView) row.findViewById(R.id.navmenuitem_icon)).getDrawable());
            // performItemClick with position i runs the list's item-click handling as a tap on row
            // i, and assertStarted then takes exactly the one intent that tap started.
            drawer.performItemClick(row, i, i);
            assertStarted(screen, targets[i]);
        }

        Menu menu = new RoboMenu(screen);
        // Create and then prepare follow the framework's order, so the settings item's visibility
        // is checked after prepare has had its chance to change it.
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_settings).isVisible());
        screen.onOptionsItemSelected(menu.findItem(R.id.menu_profile));
        assertStarted(screen, ProfileActivity.class);
        screen.onOptionsItemSelected(menu.findItem(R.id.menu_about));
        assertStarted(screen, AboutActivity.class);

        // The info button is hidden on this screen's bottom bar, so only the five remaining
        // buttons are clicked.
        assertEquals(View.GONE, screen.findViewById(R.id.show_info).getVisibility());
        int[] buttons = {R.id.show_passbook, R.id.show_tad, R.id.show_online, R.id.show_buy, R.id.show_receipt};
        Class<?>[] barTargets = {PassbookActivity.class, TadActivity.class, OnlineActivity.class,
                BuyActivity.class, ReceiptListActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent started = assertStarted(screen, barTargets[i]);
            // Only the last button, the receipt list, must carry the QR check extra as true; a
            // missing extra reads as false and fails.
            if (i == buttons.length - 1) {
                assertTrue(started.getBooleanExtra(MetrobelActivity.EXTRA_CURRENT_QR_CHECK, false));
            }
        }
    }

    @Test
    public void passbookBoxLeadsToTheMessagesWhichAreMarkedRead() {
        ServerTestSupport.logIn(server, ANA);
        // The server data for this user starts with the last notification unread, which is why the
        // box is visible.
        assertFalse(DataManagerImpl.instance().isLastNotificationRead());
        PassbookActivity passbook = screens.open(PassbookActivity.class, new Intent());
        assertEquals(View.VISIBLE, passbook.findViewById(R.id.notificationBox).getVisibility());
        assertEquals("Nuevas tarifas", PassbookScreens.text(passbook.getWindow().getDecorView(), R.id.notificationTextView));

        PassbookScreens.tap(passbook, R.id.notificationBox);
        InfoActivity info = screens.next(InfoActivity.class);
        ListView list = info.findViewById(R.id.messagesListView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Nuevas tarifas", PassbookScreens.text(list.getAdapter().getView(0, null, list), R.id.subject));
        assertEquals("Bienvenida", PassbookScreens.text(list.getAdapter().getView(1, null, list), R.id.subject));
        // Only opening the messages screen happened since the check above, and it is enough to
        // mark the notification read.
        assertTrue(DataManagerImpl.instance().isLastNotificationRead());

        // Row 2, after the two message rows, holds the info option with its own buttons.
        ViewGroup infoRow = list.getAdapter().getView(2, null, list).findViewById(R.id.infoOption);
        assertEquals(View.VISIBLE, infoRow.getVisibility());
        Class<?>[] targets = {InformationActivity.class, ThanksActivity.class, LegalWarningActivity.class};
        // Id-less buttons in layout order: the first three open screens and the fourth opens a web
        // address.
        List<Button> rowButtons = unnamedButtons(infoRow);
        for (int i = 0; i < targets.length; i++) {
            rowButtons.get(i).performClick();
            assertStarted(info, targets[i]);
        }
        rowButtons.get(3).performClick();
        assertEquals("https://www.transit-app.example/home/como-funciona", viewed(info));
    }

    @Test
    public void informationScreensShowTheirLinksAndTheVersion() throws Exception {
        ServerTestSupport.logIn(server, ANA);
        InformationActivity information = screens.open(InformationActivity.class, new Intent());
        List<String> links = new ArrayList<>();
        // Each id-less button on the information screen opens an address; there are six in all,
        // one of them a telephone link.
        for (Button button : unnamedButtons(information.findViewById(R.id.activity_place_holder))) {
            button.performClick();
            links.add(viewed(information));
        }
        assertEquals(6, links.size());
        assertTrue(links.contains("tel:555010000"));

        ThanksActivity thanks = screens.open(ThanksActivity.class, new Intent());
        assertTrue(shows(thanks.findViewById(R.id.activity_place_holder), context.getString(R.string.message_thanks)));

        LegalWarningActivity legal = screens.open(LegalWarningActivity.class, new Intent());
        Spanned link = (Spanned) ((TextView) legal.findViewById(R.id.legalWarningMessageLink)).getText();
        // Takes the URL of the first URLSpan found across the whole link text.
        String lopd = link.getSpans(0, link.length(), URLSpan.class)[0].getURL();
        assertEquals(server.baseUrl() + "/ui/web/register/showLOPD", lopd);
        // A real HTTP request proves the stub server serves the page the link points at, not just
        // that the link is built correctly.
        HttpURLConnection page = (HttpURLConnection) new URL(lopd).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Condiciones de uso"));
        }

        AboutActivity about = screens.open(AboutActivity.class, new Intent());
        // The version line joins the version name, the environment and the build day.
        assertEquals("1.0 - PRO - 29/10/2024", PassbookScreens.text(about.getWindow().getDecorView(), R.id.versionContentTextView));
    }

    @Test
    public void onlineShowsBothSitesAndSurvivesARefresh() throws Exception {
        // Logged in, personal data not downloaded yet: the screen's own refresh gets it.
        UserCredentialsDAOSharedPreferences.instance().save(ANA, server.newSession(ANA));
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on background threads reach this handler rather than the test thread;
        // capturing them lets the test assert that none happened.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crash.set(error));
        try {
            OnlineActivity online = screens.open(OnlineActivity.class, new Intent());
            // The refreshed user having an email shows that the personal data has arrived.
            ServerTestSupport.waitFor(() -> DataManagerImpl.instance().getUser().getEmail() != null);
            // A further 200 ms lets an exception raised just after the data is stored reach the
            // handler before the check.
            Thread.sleep(200);
            assertNull(crash.get());

            List<String> links = new ArrayList<>();
            for (Button button : unnamedButtons(online.findViewById(R.id.activity_place_holder))) {
                button.performClick();
                links.add(viewed(online));
            }
            assertEquals(2, links.size());
        } finally {
            // Puts the previous handler back, so later tests keep normal uncaught-exception
            // behaviour even if an assertion failed.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void pushMessageShowsANotificationThatOpensThePassbook() throws Exception {
        ServerTestSupport.logIn(server, ANA);
        // The token request fails here (no Play services); the screen carries on.
        Activity screen = screens.open(ThanksActivity.class, new Intent());
        // A log entry under the PUSH tag shows the token attempt has ended, so the null token and
        // the still-running screen can be checked.
        ServerTestSupport.waitFor(() -> !ShadowLog.getLogsForTag("PUSH").isEmpty());
        assertNull(MetrobelActivity.getPushNotificationToken());
        assertFalse(screen.isFinishing());

        FirebaseMessagingServiceImpl service = Robolectric.buildService(FirebaseMessagingServiceImpl.class).create().get();
        // The data key message supplies the notification's text.
        service.onMessageReceived(new RemoteMessage.Builder("123456789012@fcm.googleapis.com")
                .addData("message", "Su bono caduca mañana").build());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(FirebaseMessagingServiceImpl.NOTIFICATION_ID);
        assertEquals("Su bono caduca mañana", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The channel must be registered with the manager, not merely named on the notification.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(context.getString(R.string.default_notification_channel_id), notification.getChannelId());

        // Sending the content intent acts as a tap; after idling, the application has recorded the
        // passbook start.
        notification.contentIntent.send();
        PassbookScreens.idle();
        assertEquals(PassbookActivity.class.getName(),
                shadowOf((Application) context).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Pops the next activity start recorded for from, checks its class and returns the intent for
     * further checks. Each call consumes one intent, so a call with no matching click reads a
     * later start or none at all.
     */
    static Intent assertStarted(Activity from, Class<?> target) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The address the screen has just asked the device to show (browser or dialer). */
    private static String viewed(Activity from) {
        // Consumes one started intent, which must be ACTION_VIEW, and returns its data URI as a
        // string, such as a tel: or http address.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    /** The buttons a layout wires by onClick alone (no id), in layout order. */
    private static List<Button> unnamedButtons(View root) {
        // Depth-first and in child order. For example, a tree of [TextView, id-less Button, group
        // [id-less Button, Button with an id]] yields the two id-less buttons in that order.
        List<Button> found = new ArrayList<>();
        if (root instanceof Button && root.getId() == View.NO_ID) {
            found.add((Button) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(unnamedButtons(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    private static boolean shows(View root, String text) {
        if (root instanceof TextView) {
            // contentEquals compares characters, so styled or spanned text matches by content;
            // Buttons are TextViews and are checked too.
            return text.contentEquals(((TextView) root).getText());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Stops at the first match anywhere in the tree.
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
