/*
 * Exercises the check-in and check-out request services, their senders and the temporary-receipt
 * service against the running app. startApp in setUp provides a StubServer. The sender test also
 * starts a loopback HTTP server whose reply is set by answer(). That server runs its handler on
 * its own threads, so the reply code and body are volatile, and the received bodies are guarded by
 * their own lock. answer() clears those bodies before each send, so every count asserted is for
 * one sender run only. Each sender run is called directly and has finished by the time its results
 * are checked.
 */
package net.calroza.metrobel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calroza.metrobel.dao.impl.CancellationRequestDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.DataManagerDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.model.CancellationRequest;
import net.calroza.metrobel.model.CheckoutCancellationRequest;
import net.calroza.metrobel.model.MoneyPass;
import net.calroza.metrobel.model.TempReceipt;
import net.calroza.metrobel.model.UpdateReceiptResponse;
import net.calroza.metrobel.model.UserStatsPassTypes;
import net.calroza.metrobel.model.VerificationCode;
import net.calroza.metrobel.model.enums.CancellationRequestStatus;
import net.calroza.metrobel.model.enums.CheckoutCancellationRequestStatus;
import net.calroza.metrobel.model.enums.CheckoutStatus;
import net.calroza.metrobel.sender.impl.CancellationRequestSenderImpl;
import net.calroza.metrobel.sender.impl.CheckoutCancellationRequestSenderImpl;
import net.calroza.metrobel.service.CancellationRequestService;
import net.calroza.metrobel.service.CancellationRequestStatusService;
import net.calroza.metrobel.service.CheckoutCancellationRequestService;
import net.calroza.metrobel.service.impl.CancellationRequestServiceImpl;
import net.calroza.metrobel.service.impl.CancellationRequestStatusServiceImpl;
import net.calroza.metrobel.service.impl.CheckoutCancellationRequestServiceImpl;
import net.calroza.metrobel.service.impl.CheckoutCancellationRequestStatusServiceImpl;
import net.calroza.metrobel.service.impl.TempReceiptServiceImpl;
import net.calroza.metrobel.stubserver.StubServer;
import net.calroza.metrobel.utils.Either;
import net.calroza.metrobel.utils.FraudPreventionManager;
import net.calroza.metrobel.utils.QrCodeTitsa;
import net.calroza.metrobel.utils.VerificationCodeTitsaUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules check-in and check-out rest on: the request status machines, the senders' retry and
 * give-up rule, and the temporary receipt's fare and verification code.
 */
@RunWith(AndroidJUnit4.class)
public class CheckinRulesTest {

    /**
     * The app's stub server, from setUp, handed back to stopApp in tearDown.
     */
    private StubServer server;
    /**
     * Only created by startScriptedServer, so it stays null in the other tests.
     */
    private HttpServer scripted;
    /** What the scripted server answers, and the bodies it received. */
    private volatile int status;
    private volatile String answer;
    private final List<JSONObject> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = PassbookScreens.startApp();
    }

    @After
    public void tearDown() throws Exception {
        // Stopped before the app so no request is left open against it.
        if (scripted != null) {
            scripted.stop(0);
        }
        PassbookScreens.stopApp(server);
    }

    @Test
    public void checkInAndCheckOutStatusMachines() {
        CancellationRequestService service = CancellationRequestServiceImpl.instance();
        CancellationRequestStatusService statuses = CancellationRequestStatusServiceImpl.instance();
        // Starting state: no check-in request is stored.
        assertTrue(service.getCancellationRequestStatus().isNoCancellation());

        CancellationRequest request = checkInRequest("T101231234");
        statuses.markCancellationRequestAsPending(request);
        // While its sender runs, a pending request reads as in progress.
        assertEquals(CancellationRequestStatus.IN_PROGRESS, statuses.getCancellationRequestStatus(request, true));
        assertTrue(service.isCancellationRequestTitsaRich());
        // A pending request is not an error, so it survives the error delete.
        service.deleteErroneusCancellationRequest();
        assertTrue(service.getCancellationRequestStatus().isPending());

        // A check-out waits while a check-in is pending or waits for its TITSA receipt.
        CheckoutCancellationRequestService checkout = CheckoutCancellationRequestServiceImpl.instance();
        CheckoutCancellationRequest exit = new CheckoutCancellationRequest();
        exit.setReceiptNumber("R-1");
        exit.setCheckoutQrCode("T500000000");
        exit.setMobileCheckoutTime(1L);
        // A pending check-out plus a check-in held for its TITSA receipt: the check-in process
        // counts as active and blocks the check-out sender.
        CheckoutCancellationRequestStatusServiceImpl.instance().markCheckoutCancellationRequestAsPending(exit);
        statuses.markCancellationRequestAsTitsaPendingReceipt(request);
        assertTrue(service.isProcessCancellationActive());
        // The sender task never starts, and the check-out stays pending and reads as in progress.
        checkout.sendPendingCheckoutCancellationRequest();
        assertFalse(CheckoutCancellationRequestSenderImpl.instance().isRunningCheckoutCancellationRequestSenderTask());
        assertTrue(checkout.isProcessCheckoutCancellationActive());
        assertEquals(CheckoutCancellationRequestStatus.IN_PROGRESS,
                CheckoutCancellationRequestStatusServiceImpl.instance().getCheckoutCancellationRequestStatus(exit, true));

        // Only a refused request can be deleted as an error, only a sent one as a success.
        statuses.markCancellationRequestAsSuccess(request);
        assertFalse(service.isProcessCancellationActive());
        service.deleteErroneusCancellationRequest();
        assertTrue(service.getCancellationRequestStatus().isSuccess());
        service.deleteSuccessCancellationRequest();
        assertTrue(service.getCancellationRequestStatus().isNoCancellation());
        // Once refused, the error delete removes it and the state returns to no check-in.
        statuses.markCancellationRequestAsError(request);
        service.deleteErroneusCancellationRequest();
        assertTrue(service.getCancellationRequestStatus().isNoCancellation());

        CheckoutCancellationRequestStatusServiceImpl.instance().markCheckoutCancellationRequestAsError(exit);
        checkout.deleteErrorsCheckoutCancellationRequest();
        // The same holds on the check-out side.
        assertTrue(checkout.getCheckoutCancellationRequestStatus().isNoCheckout());
    }

    @Test
    public void sendersRetryEightTimesThenGiveUpAndStopAtAnAnswer() throws Exception {
        startScriptedServer();
        // Cast to the implementation to read the stored request and its error message.
        CancellationRequestDAOSharedPreferences checkIns = (CancellationRequestDAOSharedPreferences) CancellationRequestDAOSharedPreferences.instance();

        // No usable answer: eight tries, numbered, then the check-in stays pending.
        storeCheckIn();
        answer(503, "{}");
        sendCheckIn();
        assertEquals(8, received.size());
        // The eighth body carries a retry count of 8, so the counter goes up once per try.
        assertEquals(8, received.get(7).getInt("currentRetryCount"));
        assertEquals(CancellationRequestStatus.PENDING, CancellationRequestServiceImpl.instance().getCancellationRequestStatus());

        // A 200 or a 406 is the server's final answer, even without all its keys.
        storeCheckIn();
        answer(200, "{}");
        sendCheckIn();
        assertEquals(1, received.size());
        assertTrue(CancellationRequestServiceImpl.instance().getCancellationRequestStatus().isSuccess());
        storeCheckIn();
        answer(406, "{\"errorMessage\":\"No\"}");
        sendCheckIn();
        assertEquals(1, received.size());
        // The server's errorMessage is kept on the stored request.
        assertEquals("No", checkIns.get().getErrorMessage());
        storeCheckIn();
        answer(406, "{\"errorMessage\":\"No\",\"isNotEnoughBalanceError\":false,\"notEnoughBalanceErrorData\":\"\"}");
        sendCheckIn();
        assertEquals(1, received.size());
        assertEquals("No", checkIns.get().getErrorMessage());

        // Check-out: a 200 completes it, even without a success message; a 304 ends the run
        // silently, still pending; eight failures mark it as a pending request; a refusal gives
        // the receipt back its pending check-out.
        storeReceipt();
        CheckoutCancellationRequestService checkout = CheckoutCancellationRequestServiceImpl.instance();
        // Each row gives the reply code, the posts expected, the check-out request status after
        // the run, and the receipt's check-out status.
        for (Object[] step : new Object[][]{{200, 1, "SUCCESS", "COMPLETED"}, {304, 1, "PENDING", "COMPLETED"},
                {503, 8, "PENDING", "PENDING_REQUEST"}, {406, 1, "ERROR", "PENDING"}}) {
            // The receipt is reset to COMPLETED each round so one step's outcome does not carry
            // into the next. For 406 it is then asserted PENDING again, and for 503
            // PENDING_REQUEST.
            DataManagerImpl.instance().updateReceipt(UpdateReceiptResponse.instance("R-1", CheckoutStatus.COMPLETED));
            storeCheckOut();
            answer((Integer) step[0], "{\"errorMessage\":\"No\"}");
            ((CheckoutCancellationRequestSenderImpl) CheckoutCancellationRequestSenderImpl.instance()).sendCheckoutCancellationRequestTask();
            assertEquals(step[1], received.size());
            assertEquals(step[2], checkout.getCheckoutCancellationRequestStatus().name());
            assertEquals(step[3], DataManagerImpl.instance().findReceiptByCode("R-1").getCheckoutStatus().name());
        }

        // A 500 ends it refused too, and the screen on top tells the user.
        ReceiptListActivity list = new PassbookScreens().open(ReceiptListActivity.class, new Intent());
        storeCheckIn();
        answer(500, "{\"errorMessage\":\"Error del servidor\"}");
        sendCheckIn();
        // Lets the main thread post the dialog before it is read.
        PassbookScreens.idle();
        assertEquals(1, received.size());
        assertTrue(CancellationRequestServiceImpl.instance().getCancellationRequestStatus().isError());
        assertEquals("Error del servidor", PassbookScreens.message(PassbookScreens.dialog()));
        assertEquals(View.VISIBLE, list.findViewById(R.id.errorReceiptLayout).getVisibility());
    }

    @Test
    public void temporaryReceiptFareAndVerificationCode() {
        ServerTestSupport.logIn(server, CheckinJobsTest.PEDRO);
        // Pass 400 of the logged-in user is used as a money pass.
        MoneyPass pass = (MoneyPass) DataManagerImpl.instance().getPassById(400L);
        long now = System.currentTimeMillis();

        // The fare is the rate the statistics weigh most for the vehicle (1,10 on line 0014).
        TempReceipt receipt = tempReceipt(pass, "T000000033", now).getRight();
        assertEquals(1.10, receipt.getTotalAmount(), 1e-9);
        assertEquals("0014", receipt.getLine());
        assertEquals("00033", receipt.getVehicle());
        // For the current time the receipt's code matches the one VerificationCodeTitsaUtils picks
        // for that time.
        assertEquals(VerificationCodeTitsaUtils.verificationCode(new Date(now)), receipt.getVerificationCode());

        // The code is the one whose window holds the time shifted by the clock gap, bounds excluded.
        UserStatsPassTypes stats = DataManagerImpl.instance().getUserStatsPassTypes();
        VerificationCode second = stats.getStatsAntifraud().getVerificationCodesTitsa().get(1);
        long gap = stats.getGapMillis();
        assertEquals(second.getVerificationCode(),
                tempReceipt(pass, "T000000033", second.getValidFrom().getTime() + 1 - gap).getRight().getVerificationCode());
        // Passing V - G gives exactly V, the excluded lower bound, so no code is found and the
        // code is empty.
        assertEquals("", tempReceipt(pass, "T000000033", second.getValidFrom().getTime() - gap).getRight().getVerificationCode());

        // No temporary receipt for an unknown vehicle, nor when the balance does not cover the fare.
        assertFalse(tempReceipt(pass, "T000000099", now).isRight());
        // 1.0 does not cover the 1.10 fare.
        pass.setBalance(1.0);
        assertFalse(tempReceipt(pass, "T000000033", now).isRight());
        // After these refusals the data manager holds no temporary receipt.
        assertNull(DataManagerImpl.instance().getTempReceipt());
    }

    // ---- helpers ----

    private static Either<Exception, TempReceipt> tempReceipt(MoneyPass pass, String qr, long time) {
        // Every call uses the same transaction id "tx-1"; only the pass, code and time vary.
        return TempReceiptServiceImpl.instance().createTempReceipt(pass, new QrCodeTitsa(qr), time, "tx-1");
    }

    /**
     * Builds a stored check-in for pass 100 with the given QR. The nanoTime suffix gives each
     * request a fresh transaction id.
     */
    private static CancellationRequest checkInRequest(String qr) {
        CancellationRequest request = new CancellationRequest();
        request.setIdPass(100L);
        request.setIdAdvertisement(0L);
        request.setQrCode(qr);
        request.setMobileCancellationTime(System.currentTimeMillis());
        request.setTransactionId("t-" + System.nanoTime());
        request.setLocationType("UNKNOWN");
        request.setSyncPersonalDataElapsedTime(0L);
        return request;
    }

    /**
     * Calls the sender task on the test thread, so its whole run, retries included, ends before
     * the caller asserts.
     */
    private static void sendCheckIn() {
        ((CancellationRequestSenderImpl) CancellationRequestSenderImpl.instance()).sendCancellationRequestTask();
    }

    private void storeCheckIn() {
        // Uses an MTSA code so the check-in is not TITSA-rich.
        CancellationRequestStatusServiceImpl.instance().markCancellationRequestAsPending(checkInRequest("mtsa010001"));
    }

    private void storeCheckOut() {
        CheckoutCancellationRequest exit = new CheckoutCancellationRequest();
        exit.setReceiptNumber("R-1");
        // The static check-out code that isValidCheckoutQr accepts.
        exit.setCheckoutQrCode("T500000000");
        exit.setMobileCheckoutTime(System.currentTimeMillis());
        exit.setLocationType("UNKNOWN");
        CheckoutCancellationRequestStatusServiceImpl.instance().markCheckoutCancellationRequestAsPending(exit);
    }

    /**
     * Puts the encrypted sample receipt into the personal data under "receipts", so R-1 can be
     * found and updated.
     */
    private static void storeReceipt() throws Exception {
        String receipt = FraudPreventionManager.instance().encrypt(StoredDataEncryptionTest.RECEIPT);
        DataManagerDAOSharedPreferences.instance().saveUpdatePersonalData(new JSONObject().put("receipts",
                new JSONArray().put(receipt)));
    }

    /**
     * Sets the reply first, then clears under the same lock the handler adds with, so no body from
     * an earlier run stays counted.
     */
    private void answer(int code, String body) {
        status = code;
        answer = body;
        synchronized (received) {
            received.clear();
        }
    }

    /** Answers every post with the status and body set by answer(), keeping what it received. */
    private void startScriptedServer() throws Exception {
        // Port 0 takes a free port on loopback, read back below for the server URL.
        scripted = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The "/" context matches any path, the "/s" base of the saved URL included.
        scripted.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                synchronized (received) {
                    // A body that is not JSON throws, so that exchange fails instead of being
                    // counted.
                    received.add(new JSONObject(body));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
            // For 304 a length of -1 sends headers with no body, so the reply text is written only
            // for the other codes.
            exchange.sendResponseHeaders(status, status == 304 ? -1 : reply.length);
            if (status != 304) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
            exchange.close();
        });
        scripted.start();
        // Points the app's requests at the scripted server.
        SettingsDAOSharedPreferences.instance().saveServerUrl("http://127.0.0.1:" + scripted.getAddress().getPort() + "/s");
        // Saves a user and session code next to that address for the senders' requests.
        UserCredentialsDAOSharedPreferences.instance().save("ana.garcia@example.org", StoredDataEncryptionTest.SESSION_CODE);
    }
}
