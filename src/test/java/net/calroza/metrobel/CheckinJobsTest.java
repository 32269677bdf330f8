/*
 * Runs the check-in and check-out flows end to end. A QR string is handed to the scanner's
 * CameraSourceView, the app sends it to the StubServer, and the test follows the screens it
 * starts: the receipt list, then the detail screen for the receipt's operator. The test then
 * checks what the server recorded and what the screens show. PassbookScreens keeps the started
 * screens, so next opens the one started last and back returns to the one below. Scans go through
 * scan, which keeps them in separate seconds. awaitStarted settles the background calls first,
 * because a temporary receipt can open a detail screen before the server answers.
 */
package net.calroza.metrobel;

import static net.calroza.metrobel.PassbookScreens.awaitDialog;
import static net.calroza.metrobel.PassbookScreens.idle;
import static net.calroza.metrobel.PassbookScreens.tapText;
import static net.calroza.metrobel.PassbookScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import net.calroza.metrobel.adapter.PassesListAdapter;
import net.calroza.metrobel.dao.impl.DataManagerDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.model.Receipt;
import net.calroza.metrobel.service.impl.CancellationRequestServiceImpl;
import net.calroza.metrobel.utils.DateUtils;
import net.calroza.metrobel.utils.FraudPreventionManager;
import net.calroza.metrobel.utils.HttpConnectionUtils;
import net.calroza.metrobel.stubserver.StubServer;
import net.calroza.qrscanner.camera.CameraSourceView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Check-in by the vehicle's QR, stop selection, check-out, receipts and resending, driven through
 * the app's screens against the replacement server.
 */
@RunWith(AndroidJUnit4.class)
public class CheckinJobsTest {

    /**
     * The four users hold different passes: ANA 100 and 101, TOMAS 200, LUCIA 300, PEDRO 400 and
     * 401.
     */
    static final String ANA = "ana.garcia@example.org";
    static final String TOMAS = "tomas.diaz@example.org";
    static final String LUCIA = "lucia.perez@example.org";
    static final String PEDRO = "pedro.ramos@example.org";

    /** The second of the last scan. */
    private static long lastScanSecond;

    private StubServer server;
    /**
     * Tracks the screens started during a test, so next and back follow the app's own navigation.
     */
    private final PassbookScreens screens = new PassbookScreens();

    @Before
    public void setUp() throws Exception {
        server = PassbookScreens.startApp();
    }

    @After
    public void tearDown() throws Exception {
        PassbookScreens.stopApp(server);
    }

    @Test
    public void checkInWithMetropolitanoQrFromPassbook() {
        ServerTestSupport.logIn(server, ANA);
        PassbookActivity passbook = screens.open(PassbookActivity.class, new Intent());
        ListView passes = passbook.findViewById(R.id.passesListView);
        // Rows are found by pass id, not by a fixed index, since list order comes from the
        // adapter.
        PassbookScreens.tapRow(passes, position(101L));
        tapText(passbook, R.string.button_travel);

        // The camera permission is asked first; granted, the scanner opens.
        Application app = ApplicationProvider.getApplicationContext();
        // Tapping travel first asks for the camera. The grant is made and then reported to the
        // passbook by hand, which opens the scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(passbook).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        passbook.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});

        Activity detail = scanAndSend(screens.next(CancellationActivity.class), "mtsa010001", ReceiptDetailActivity.class);

        JsonObject sent = server.lastRequest("singlePassCancellationFo");
        assertEquals("mtsa010001", sent.get("qrCode").getAsString());
        assertEquals(101L, sent.get("idPass").getAsLong());
        // Index 0 is the newest receipt on the server, and the detail screen shows its code.
        JsonObject receipt = serverReceipt(ANA, 0);
        assertEquals(receipt.get("code").getAsString(), text(detail, R.id.codeContentTextView));
        assertNotNull(((ImageView) detail.findViewById(R.id.receiptQr)).getDrawable());
        // The pass's balance is read back from the data the app refreshed after the check-in.
        assertEquals("4", DataManagerImpl.instance().getPassById(101L).getBalance());
    }

    @Test
    public void checkInWithTitsaTadAndProfileQrsAndSeeTheReceipts() {
        ServerTestSupport.logIn(server, TOMAS);

        // TITSA: the temporary receipt is made at the scan and shown first, then the server's.
        CancellationActivity scanner = openScanner(200L);
        scan(scanner, "T000000033");
        Receipt temp = DataManagerImpl.instance().getTempReceipt();
        assertTrue(temp.isTempReceipt());
        // Two intents are read. The first opens the list, and the second must not be another list,
        // so the list is started only once.
        Intent toList = shadowOf(scanner).getNextStartedActivity();
        Intent again = shadowOf(scanner).getNextStartedActivity();
        assertTrue("the receipt list opens once", again == null || again.getComponent() == null
                || !again.getComponent().getClassName().equals(ReceiptListActivity.class.getName()));
        ReceiptListActivity list;
        synchronized (server) { // the server answers a moment later, once the temporary receipt is seen
            list = screens.open(ReceiptListActivity.class, toList);
            assertEquals(temp.getCode(), text(screens.next(ReceiptDetailTitsaActivity.class), R.id.codeContentTextView));
        }
        // Going back from the temporary detail lets the list open the server's receipt once the
        // answer arrives.
        screens.back();
        Activity titsa = awaitStarted(ReceiptDetailTitsaActivity.class);
        assertEquals("T000000033", server.lastRequest("singlePassCancellationFo").get("qrCode").getAsString());
        assertNotNull(server.lastRequest("singlePassCancellationFo").get("estimatedStats"));
        // After the server answers, the temporary receipt is dropped and the server's code
        // replaces it.
        assertNull(DataManagerImpl.instance().getTempReceipt());
        assertEquals(serverReceipt(TOMAS, 0).get("code").getAsString(), text(titsa, R.id.codeContentTextView));
        assertNotNull(((ImageView) titsa.findViewById(R.id.receiptQr)).getDrawable());
        assertNotNull(((ImageView) titsa.findViewById(R.id.antifraudImage)).getDrawable());
        assertNotNull(((ImageView) titsa.findViewById(R.id.antifraudImageInverted)).getDrawable());

        // TAD: the fields read from the code go to the server, which closes the booking.
        scanAndSend(openScanner(200L), CheckinQrRulesTest.tadQr("TB0001"), ReceiptDetailTadActivity.class);
        JsonObject tad = server.lastRequest("singlePassCancellationFo");
        assertEquals("TB0001", tad.get("tadBookingReference").getAsString());
        assertEquals("SIGNATURE-0123456789ABCD", tad.get("tadQrSignature").getAsString());

        // Profile verification.
        Activity profile = scanAndSend(openScanner(200L), "T612345678", ReceiptDetailActivity.class);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.verifiedProfileImage).getVisibility());

        // The list shows the three receipts, newest first; each opens the detail of its operator.
        list = (ReceiptListActivity) screens.open(ReceiptListActivity.class, new Intent());
        ListView rows = list.findViewById(R.id.receiptsListView);
        // Rows are newest first: the profile, TAD and TITSA receipts, in that order.
        // serverReceipt(TOMAS, i) follows the same order, so row i and server index i are the same
        // receipt.
        assertEquals(3, rows.getAdapter().getCount());
        Class<?>[] details = {ReceiptDetailActivity.class, ReceiptDetailTadActivity.class, ReceiptDetailTitsaActivity.class};
        for (int i = 0; i < details.length; i++) {
            PassbookScreens.tapRow(rows, i);
            Intent opened = shadowOf(list).getNextStartedActivity();
            assertEquals(details[i].getName(), opened.getComponent().getClassName());
            // The detail receives the row position as EXTRA_RECEIPT, and that position must point
            // back at the receipt tapped.
            assertEquals(serverReceipt(TOMAS, i).get("code").getAsString(),
                    ((Receipt) rows.getAdapter().getItem(opened.getIntExtra(ReceiptListActivity.EXTRA_RECEIPT, -1))).getCode());
        }
    }

    @Test
    public void chooseTheBoardingStopOnAnInterurbanDriversQr() {
        // Spends down on the server before login, so the app loads the 2,70 balance.
        spendTo270(ANA);
        ServerTestSupport.logIn(server, ANA);

        // From the first stop the line's end costs 3,10: refused with the balance left (2,70).
        CancellationActivity scanner = openScanner(100L);
        chooseOrigin(scanner, "1001");
        // A refused origin finishes the scanner with the reason in its result's message extra, and
        // no request is sent.
        assertTrue(scanner.isFinishing());
        assertEquals(getString(R.string.not_enough_balance_last_stop), shadowOf(scanner).getResultIntent().getStringExtra("message"));

        // From the second stop it costs 2,25.
        chooseOrigin(openScanner(100L), "1002");
        screens.next(ReceiptListActivity.class);
        awaitStarted(ReceiptDetailTitsaActivity.class);
        JsonObject sent = server.lastRequest("singlePassCancellationFo");
        assertEquals("0101", sent.get("line").getAsString());
        assertEquals(1, sent.get("direction").getAsInt());
        assertEquals("1002", sent.get("originStop").getAsString());
        assertEquals(2.25, sent.get("appliedPrice").getAsDouble(), 1e-9);
        assertEquals("1002", serverReceipt(ANA, 0).getAsJsonObject("receiptTitsa").get("originStop").getAsString());
        // 2,70 − 2,25 leaves 0,45 €, now shown as the pass's balance.
        assertEquals("0,45 €", DataManagerImpl.instance().getPassById(100L).getBalance());

        // With no temporary receipt data on the phone, the check-in still goes out.
        ServerTestSupport.logIn(server, LUCIA);
        // Empty stats leave the app no data for a temporary receipt.
        DataManagerDAOSharedPreferences.instance().saveUpdateStatsPassTypesData(new JSONObject());
        chooseOrigin(openScanner(300L), "1002");
        screens.next(ReceiptListActivity.class);
        // lastRequest still holds ANA's earlier check-in, so the wait is for the one from pass
        // 300.
        ServerTestSupport.waitFor(() -> server.lastRequest("singlePassCancellationFo").get("idPass").getAsLong() == 300L);
        assertEquals("1002", server.lastRequest("singlePassCancellationFo").get("originStop").getAsString());
    }

    @Test
    public void chooseTheAlightingStopAfterNotEnoughBalance() {
        spendTo270(ANA);
        ServerTestSupport.logIn(server, ANA);
        // The scan and the temporary receipt's screens happen before the refusal arrives, as on a
        // phone that gets its answer late.
        PassbookScreens.beforeServerAnswers(server, () -> {
            scan(openScanner(100L), "T000000077");
            screens.next(ReceiptListActivity.class);
            screens.next(ReceiptDetailTitsaActivity.class); // the temporary receipt, opened by the list
        });

        // The server refuses: not enough balance to the end of line 0101 from stop 1001.
        TripDestinationSelectorActivity selector = awaitStarted(TripDestinationSelectorActivity.class);
        // The bridge receives the page's JSON messages. GET_STOPS calls back onStops with the
        // line's stops, and FINISH returns the chosen stops and closes the selector.
        Object bridge = PassbookScreens.bridge(selector);
        post(bridge, "{\"code\":\"GET_STOPS\",\"callbackMethod\":\"onStops\",\"data\":{\"line\":\"0101\",\"direction\":\"1\"}}");
        assertTrue(lastJs(selector).contains("Universidad"));
        post(bridge, "{\"code\":\"FINISH\",\"data\":{\"line\":\"0101\",\"direction\":\"1\","
                + "\"originStop\":\"1001\",\"destinationStop\":\"1003\"}}");
        assertTrue(selector.isFinishing());

        screens.next(ReceiptListActivity.class);
        awaitStarted(ReceiptDetailTitsaActivity.class);
        JsonObject sent = server.lastRequest("singlePassCancellationFo");
        // The resent check-in carries the chosen destination and keeps the original boarding stop.
        assertEquals("1003", sent.get("destinationStop").getAsString());
        assertEquals("1001", sent.get("originStop").getAsString());
        assertEquals("1003", serverReceipt(ANA, 0).getAsJsonObject("receiptTitsa").get("destinationStop").getAsString());
        // The refused check-in is gone: the stored one is the new, accepted one.
        assertEquals(sent.get("transactionId").getAsString(),
                CancellationRequestServiceImpl.instance().getCancellationRequest().getTransactionId());
        assertTrue(CancellationRequestServiceImpl.instance().getCancellationRequestStatus().isSuccess());

        // Too short now for a temporary receipt: the refusal reaches the list, which opens the selector.
        scan(openScanner(100L), "T000000077");
        // This time no temporary receipt opens. The list itself reacts to the refusal by starting
        // the selector again.
        screens.next(ReceiptListActivity.class);
        awaitStarted(TripDestinationSelectorActivity.class);
    }

    @Test
    public void checkOutWithTheExitQr() {
        ServerTestSupport.logIn(server, PEDRO);
        // The check-out needs a completed check-in, whose receipt code is what singleCheckoutFo
        // must name.
        Activity detail = scanAndSend(openScanner(400L), "T000000033", ReceiptDetailTitsaActivity.class);
        String code = serverReceipt(PEDRO, 0).get("code").getAsString();
        CancellationActivity scanner = checkOut(detail);

        // A vehicle's QR is not an exit QR: the scanner says so and keeps scanning.
        scan(scanner, "T000000033");
        assertEquals(getString(R.string.label_scan_checkout_qr_error), PassbookScreens.message(PassbookScreens.dialog()));
        // Dismissing the error leaves the same scanner open for the next scan.
        PassbookScreens.tap(PassbookScreens.dialog(), DialogInterface.BUTTON_POSITIVE);
        scan(scanner, "T500000000");
        screens.next(ReceiptListActivity.class);
        Activity shown = awaitStarted(ReceiptDetailTitsaActivity.class);
        assertEquals(code, server.lastRequest("singleCheckoutFo").get("receiptNumber").getAsString());
        assertEquals("COMPLETED", serverReceipt(PEDRO, 0).get("checkoutStatus").getAsString());
        // A completed check-out shows the done mark and hides the pending button.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.okCheckout).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.pendingCheckout).getVisibility());
    }

    @Test
    public void checkOutATemporaryReceiptThenResendTheCheckIn() {
        ServerTestSupport.logIn(server, PEDRO);
        // With no server to reach, the check-in ends in the retry-limit error but leaves a
        // temporary receipt with its transactionId.
        SettingsDAOSharedPreferences.instance().saveServerUrl("http://127.0.0.1:9"); // the server can't be reached
        scan(openScanner(400L), "T000000033");
        ReceiptListActivity list = screens.next(ReceiptListActivity.class);
        awaitDialog(getString(R.string.message_cancellation_request_sender_max_iterations_error));
        String transactionId = DataManagerImpl.instance().getTempReceipt().getTransactionId();

        // The temporary receipt is checked out at once; the exit waits for the check-in.
        scan(checkOut(screens.next(ReceiptDetailTitsaActivity.class)), "T500000000");
        list = screens.next(ReceiptListActivity.class);
        // The exit of a temporary receipt isn't sent yet. It is held until the check-in goes out,
        // and the send button is shown meanwhile.
        assertNull(server.lastRequest("singleCheckoutExpressFo"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.sendButton).getVisibility());

        // Back in reach, the list's send button resends the check-in, and the exit follows it.
        SettingsDAOSharedPreferences.instance().saveServerUrl(server.baseUrl());
        PassbookScreens.tap(list, R.id.sendButton);
        // The receipt is polled until it exists and is COMPLETED, because the check-in and the
        // check-out go out one after the other.
        ServerTestSupport.waitFor(() -> server.user(PEDRO).getAsJsonArray("receipts").size() > 0
                && "COMPLETED".equals(serverReceipt(PEDRO, 0).get("checkoutStatus").getAsString()));
        // The express check-out and the receipt share the temporary receipt's transactionId, so
        // the exit is tied to the resent check-in.
        assertEquals(transactionId, server.lastRequest("singleCheckoutExpressFo").get("transactionId").getAsString());
        assertEquals(transactionId, serverReceipt(PEDRO, 0).get("transactionId").getAsString());
    }

    @Test
    public void tadCheckOutOnlyInItsWindowAndBackToTheTadReceipt() throws Exception {
        ServerTestSupport.logIn(server, PEDRO);
        Activity detail = scanAndSend(openScanner(401L), CheckinQrRulesTest.tadQr("TB0101"), ReceiptDetailTadActivity.class);
        CancellationActivity scanner = checkOut(detail);
        // Backing out of the check-out scanner returns to the TAD detail of the same receipt.
        scanner.onBackPressed();
        Activity back = screens.next(ReceiptDetailTadActivity.class);
        assertEquals(serverReceipt(PEDRO, 0).get("code").getAsString(), text(back, R.id.codeContentTextView));

        // Before its window opens the check-out button is inactive.
        DataManagerDAOSharedPreferences dao = (DataManagerDAOSharedPreferences) DataManagerDAOSharedPreferences.instance();
        JSONObject data = dao.getPersonalData();
        FraudPreventionManager crypto = FraudPreventionManager.instance();
        // Stored receipts are encrypted strings. The test decrypts the newest, moves checkoutFrom
        // one hour (3,600,000 ms) ahead, encrypts it again and saves it, so the app reads a window
        // that hasn't opened.
        JSONObject receipt = new JSONObject(crypto.decrypt(data.getJSONArray("receipts").getString(0)));
        receipt.put("checkoutFrom", DateUtils.format(new Date(System.currentTimeMillis() + 3_600_000)));
        data.getJSONArray("receipts").put(0, crypto.encrypt(receipt.toString()));
        dao.saveUpdatePersonalData(data);
        ReceiptListActivity list = screens.open(ReceiptListActivity.class, new Intent());
        PassbookScreens.tapRow(list.findViewById(R.id.receiptsListView), 0);
        Activity later = screens.next(ReceiptDetailTadActivity.class);
        // Before the window opens, the inactive button shows in place of the pending one.
        assertEquals(View.VISIBLE, later.findViewById(R.id.inactiveCheckout).getVisibility());
        assertEquals(View.GONE, later.findViewById(R.id.pendingCheckout).getVisibility());
    }

    @Test
    public void harmlessMistakesAtTheScanner() throws Exception {
        ServerTestSupport.logIn(server, ANA);
        // Offline, the pass's own rules decide: pass 100 may not travel, pass 101 may.
        DataManagerDAOSharedPreferences dao = (DataManagerDAOSharedPreferences) DataManagerDAOSharedPreferences.instance();
        JSONObject data = dao.getPersonalData();
        // The first pass is marked as not allowed to travel, and the network is removed, so only
        // the stored rules can decide.
        data.getJSONArray("passes").getJSONObject(0).put("travelAllowed", false);
        dao.saveUpdatePersonalData(data);
        ConnectivityManager connectivity = ApplicationProvider.getApplicationContext().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);

        PassbookActivity passbook = screens.open(PassbookActivity.class, new Intent());
        ListView passes = passbook.findViewById(R.id.passesListView);
        PassbookScreens.tapRow(passes, position(data.getJSONArray("passes").getJSONObject(0).getLong("idPass")));
        tapText(passbook, R.string.button_travel);
        assertEquals(getString(R.string.message_cancellation_travel_not_allowed), PassbookScreens.message(PassbookScreens.dialog()));
        PassbookScreens.tap(PassbookScreens.dialog(), DialogInterface.BUTTON_POSITIVE);
        PassbookScreens.tapRow(passes, position(101L));
        tapText(passbook, R.string.button_travel);
        CancellationActivity scanner = screens.next(CancellationActivity.class);

        // A QR of no known format is ignored; an exit QR is explained; another operator's QR ends the scan.
        scan(scanner, "hello");
        // An unknown QR raises no dialog, and the scanner keeps running.
        assertFalse(PassbookScreens.dialog().isShowing());
        assertFalse(scanner.isFinishing());
        scan(scanner, "T500000000");
        assertEquals(getString(R.string.label_scan_checkout_qr_to_travel_error), PassbookScreens.message(PassbookScreens.dialog()));
        PassbookScreens.tap(PassbookScreens.dialog(), DialogInterface.BUTTON_POSITIVE);
        // This QR belongs to an operator the pass doesn't serve, so the scanner finishes with a
        // result rather than showing a dialog.
        scan(scanner, "T000000033");
        assertTrue(scanner.isFinishing());
        screens.back();
        // The scanner's result is handed to the passbook by hand. The passbook then names the
        // operator after the message, and no check-in is sent.
        passbook.onActivityResult(1, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        assertEquals(getString(R.string.qr_capture_operator_not_allowed) + " TITSA",
                PassbookScreens.message(PassbookScreens.dialog()));
        assertNull(server.lastRequest("singlePassCancellationFo"));
    }

    @Test
    public void resendPendingCheckInsAndDeleteARefusedOne() {
        ServerTestSupport.logIn(server, ANA);
        // Left pending while the server can't be reached, a check-in goes out when the passbook
        // comes back, and when the app starts.
        pendingCheckIn("mtsa010001");
        screens.open(PassbookActivity.class, new Intent());
        awaitSuccess();
        assertEquals("mtsa010001", server.lastRequest("singlePassCancellationFo").get("qrCode").getAsString());
        pendingCheckIn("mtsa010002");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        awaitSuccess();
        assertEquals("mtsa010002", server.lastRequest("singlePassCancellationFo").get("qrCode").getAsString());
        // Both resent check-ins produced receipts, which makes two in all.
        assertEquals(2, server.user(ANA).getAsJsonArray("receipts").size());

        // Refused by the server: the user is told why, and deletes it from the list.
        scan(openScanner(101L), "mtsa019999");
        ReceiptListActivity list = screens.next(ReceiptListActivity.class);
        String refusal = "El código QR no corresponde a ningún vehículo.";
        awaitDialog(refusal);
        assertEquals(View.VISIBLE, list.findViewById(R.id.errorReceiptLayout).getVisibility());
        assertEquals(refusal, text(list, R.id.errorMessage));
        tapText(list, R.string.button_delete);
        assertEquals(View.GONE, list.findViewById(R.id.errorReceiptLayout).getVisibility());
        // Deleting the refused check-in leaves no cancellation pending.
        assertTrue(CancellationRequestServiceImpl.instance().getCancellationRequestStatus().isNoCancellation());
    }

    // ---- helpers ----

    private CancellationActivity openScanner(long idPass) {
        return screens.open(CancellationActivity.class, new Intent().putExtra(CancellationActivity.EXTRA_ID_PASS, idPass));
    }

    /** A driver's QR of interurban line 0101; the boarding stop is chosen on the selector page. */
    private void chooseOrigin(CancellationActivity scanner, String stop) {
        // Scans the driver's QR, asks the page for lines, then finishes with the given boarding
        // stop. The scanner receives the selector's result by hand and goes on with the check-in.
        scan(scanner, "T101010077");
        TripOriginSelectorActivity selector = screens.next(TripOriginSelectorActivity.class);
        Object bridge = PassbookScreens.bridge(selector);
        post(bridge, "{\"code\":\"GET_LINES\",\"callbackMethod\":\"onLines\"}");
        assertTrue(lastJs(selector).contains("0101"));
        post(bridge, "{\"code\":\"FINISH\",\"data\":{\"line\":\"0101\",\"direction\":\"1\",\"originStop\":\"" + stop + "\"}}");
        assertTrue(selector.isFinishing());
        // Request code 1 is passed with the selector's result, as the test does for every result
        // forwarded to a screen.
        scanner.onActivityResult(1, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        screens.back();
    }

    /** Three trips paid earlier (3,10 + 3,10 + 1,10) leave 2,70 on pass 100. */
    private void spendTo270(String email) {
        // Three check-ins are posted straight to the server under a new session, each with its own
        // transactionId. They spend 3,10 + 3,10 + 1,10 = 7,30.
        String session = server.newSession(email);
        String url = server.baseUrl() + "/ui/rest/fo/session/v11/singlePassCancellationFo";
        for (String qr : new String[]{"T000000077", "T000000077", "T000000033"}) {
            try {
                JSONObject body = new JSONObject().put("idPass", 100L).put("qrCode", qr)
                        .put("transactionId", UUID.randomUUID().toString());
                assertEquals(200, HttpConnectionUtils.httpPost(body, url, email, session, 5000).getResponseCode());
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The page's message, and what it starts on the main looper. */
    private static void post(Object bridge, String json) {
        // Idling after posting lets the main-looper work started by the message finish before the
        // test reads its effect.
        PassbookScreens.postMessage(bridge, json);
        idle();
    }

    private static String lastJs(Activity selector) {
        // The page's answer is run by loading a URL, so the last loaded URL holds the script the
        // selector last sent.
        return shadowOf((WebView) selector.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static String getString(int res) {
        return ApplicationProvider.getApplicationContext().getString(res);
    }

    /** The receipt's check-out button opens the scanner. */
    private CancellationActivity checkOut(Activity detail) {
        // Only a receipt whose check-out is pending shows the button, and its first child opens
        // the scanner.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pendingCheckout).getVisibility());
        ((ViewGroup) detail.findViewById(R.id.pendingCheckout)).getChildAt(0).performClick();
        idle();
        return screens.next(CancellationActivity.class);
    }

    /** A Metropolitano check-in made while the server can't be reached; the URL is then restored. */
    private void pendingCheckIn(String qr) {
        // The URL is restored after the error is dismissed, so the check-in stays pending until
        // something resends it.
        SettingsDAOSharedPreferences.instance().saveServerUrl("http://127.0.0.1:9");
        scan(openScanner(101L), qr);
        screens.next(ReceiptListActivity.class);
        awaitDialog(getString(R.string.message_cancellation_request_sender_max_iterations_error));
        PassbookScreens.tap(PassbookScreens.dialog(), DialogInterface.BUTTON_POSITIVE);
        SettingsDAOSharedPreferences.instance().saveServerUrl(server.baseUrl());
    }

    /** Hands the QR to the camera, then follows the check-in until the server's answer is shown. */
    private Activity scanAndSend(CancellationActivity scanner, String qr, Class<? extends Activity> detail) {
        scan(scanner, qr);
        screens.next(ReceiptListActivity.class);
        return awaitStarted(detail);
    }

    /**
     * A user's scans are seconds apart. Receipts are timed to the second, and the app doesn't insert
     * one no later than the newest (DataManagerImpl.insertReceipt), so each scan waits for a new second.
     */
    private static void scan(CancellationActivity scanner, String qr) {
        // Waits in 20 ms steps until the clock is past the second of the previous scan. For
        // example, a scan at 12.3 s waits until 13.0 s.
        while (System.currentTimeMillis() / 1000 <= lastScanSecond) {
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(20));
        }
        lastScanSecond = System.currentTimeMillis() / 1000;
        ((CameraSourceView) scanner.findViewById(R.id.cameraSourcePreview)).scan(qr);
        // Idling delivers what the camera view passed to the scanner.
        idle();
    }

    /**
     * Waits until the server's answer is shown: the background calls have ended (a screen started
     * before the answer, like the temporary receipt's, is not taken for it) and the screen started
     * last is the given one; opens it and lets the refresh it starts end.
     */
    private <T extends Activity> T awaitStarted(Class<T> type) {
        // peekNextStartedActivity doesn't consume the intent, so the polling leaves it for
        // screens.next to open.
        ServerTestSupport.settle();
        ServerTestSupport.waitFor(() -> {
            Intent next = shadowOf((Application) ApplicationProvider.getApplicationContext()).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
        });
        T screen = screens.next(type);
        // The opened detail starts a refresh, which is allowed to end before the caller reads the
        // screen.
        ServerTestSupport.settle();
        return screen;
    }

    private static void awaitSuccess() {
        ServerTestSupport.waitFor(() -> CancellationRequestServiceImpl.instance().getCancellationRequestStatus().isSuccess());
    }

    /**
     * Index 0 is the newest receipt.
     */
    private JsonObject serverReceipt(String email, int index) {
        return server.user(email).getAsJsonArray("receipts").get(index).getAsJsonObject();
    }

    private static int position(long idPass) {
        PassesListAdapter adapter = PassesListAdapter.instance();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows with no pass id are skipped. An AssertionError names a pass that isn't listed.
            if (adapter.getItem(i).getIdPass() != null && adapter.getItem(i).getIdPass() == idPass) {
                return i;
            }
        }
        throw new AssertionError("No pass " + idPass);
    }
}
