/*
 * Drives the TAD screen through PassbookScreens against the stub server. setUp starts a fresh app,
 * logs the TAD user in, opens TadActivity, and waits until two active bookings are listed and the
 * bookings download has reached the server. Each test then changes the server state or acts on the
 * screen, and waits with ServerTestSupport.waitFor for the lists, toasts or dialogs to follow. The
 * web bridge is driven by handing addresses to its WebViewClient's shouldOverrideUrlLoading.
 * tearDown stops the server once its background calls have ended.
 */
package net.calroza.metrobel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.calroza.metrobel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * TAD (on-demand bus) bookings of a TAD user against the replacement server: the lists and the
 * detail panel, cancelling, and booking or rating a trip through the web bridge, whose pages are
 * played by handing its WebViewClient the addresses they would navigate to.
 */
@RunWith(AndroidJUnit4.class)
public class TadJobsTest {

    static final String TOMAS = "tomas.diaz@example.org";
    /**
     * The view ids of the two booking lists; count, row and detail each take one of them.
     */
    private static final int ACTIVE = R.id.tadBookingsRecyclerView;
    private static final int HISTORY = R.id.prevTadBookingsRecyclerView;

    /**
     * Holds the stack of opened screens, so next() and back() pause and resume them in order.
     */
    private final PassbookScreens screens = new PassbookScreens();
    private StubServer server;
    private TadActivity tad;

    @Before
    public void setUp() throws Exception {
        server = PassbookScreens.startApp();
        ServerTestSupport.logIn(server, TOMAS);
        tad = screens.open(TadActivity.class, new Intent());
        // Waits for both conditions together: two rows in the list and the download request
        // recorded. Later lastRequest checks therefore always find a request.
        ServerTestSupport.waitFor(() -> count(ACTIVE) == 2 && server.lastRequest("downloadTadBookings") != null);
    }

    @After
    public void tearDown() throws Exception {
        PassbookScreens.stopApp(server);
    }

    @Test
    public void bookingsAreListedRefreshedAndShownInTheDetailPanel() {
        assertEquals("Calle Mayor 12", PassbookScreens.text(row(ACTIVE, 0), R.id.bookingOriginAddress));
        assertEquals(2, count(HISTORY));
        // Cancelled by phone: pulling the list down brings the change.
        server.cancelTadBooking(TOMAS, "TB0002");
        // Calls the refresh callback directly, as the pull-down gesture would.
        tad.onRefresh();
        // The phone cancellation moves the second booking from active to history: 2 active and 2
        // history become 1 and 3.
        ServerTestSupport.waitFor(() -> count(ACTIVE) == 1 && count(HISTORY) == 3);
        assertTrue(server.lastRequest("downloadTadBookings").has("hash"));
        TextView cancelled = row(HISTORY, 0).findViewById(R.id.bookingState);
        assertEquals("Cancelada", cancelled.getText().toString());
        // A cancelled state is coloured grey. A confirmed one is green with a green border,
        // compared by constant state because each getDrawable call gives a different instance.
        assertEquals(tad.getColor(R.color.grey), cancelled.getCurrentTextColor());

        View panel = detail(ACTIVE, 0);
        JsonObject booking = server.user(TOMAS).getAsJsonObject("tadBookings").getAsJsonArray("active").get(0).getAsJsonObject();
        assertEquals("Reserva: TB0001", PassbookScreens.text(panel, R.id.bookingReference));
        assertEquals(booking.get("bookingDate").getAsString(), PassbookScreens.text(panel, R.id.bookingDate));
        TextView state = panel.findViewById(R.id.bookingState);
        assertEquals("Confirmada", state.getText().toString());
        assertEquals(tad.getColor(R.color.green), state.getCurrentTextColor());
        assertSame(tad.getDrawable(R.drawable.label_border_green).getConstantState(), state.getBackground().getConstantState());
        // Joins the five fields with spaces, so the order time in, origin, time out, destination,
        // passengers is checked in a single assertion.
        assertEquals("08:30 Calle Mayor 12 09:05 Centro de Salud Las Flores Pasajeros: 1",
                String.join(" ", texts(panel, R.id.bookingTimeIn, R.id.bookingOriginAddress, R.id.bookingTimeOut,
                        R.id.bookingDestinationAddress, R.id.bookingNumPassengers)));
        assertEquals("Reservas del transporte a la demanda: puede cancelarlas hasta una hora antes.",
                PassbookScreens.text(panel, R.id.bookingInfo));
        assertVisible(panel, R.id.cancelTadBookingButton, R.id.backButton);

        // Back closes the detail panel and shows the lists again, rather than leaving the screen.
        tad.onBackPressed();
        assertEquals(View.VISIBLE, tad.findViewById(R.id.tadBookingListLayout).getVisibility());
        // The third history row carries ratings. Each child of ratesBookingLayout pairs a label
        // with a RatingBar, and they are collected into a label-to-stars map.
        panel = detail(HISTORY, 2);
        ViewGroup ratings = panel.findViewById(R.id.ratesBookingLayout);
        Map<String, Float> stars = new HashMap<>();
        for (int i = 0; i < ratings.getChildCount(); i++) {
            View rating = ratings.getChildAt(i);
            stars.put(PassbookScreens.text(rating, R.id.ratingLabel), ((RatingBar) rating.findViewById(R.id.ratingBar)).getRating());
        }
        assertEquals(Map.of("Puntualidad", 4f, "Trato del conductor", 5f), stars);
        assertVisible(panel, R.id.ratesBookingLayout, R.id.backButton);

        // The panel's back handler, called directly, also returns to the lists, so the next
        // detail() call can tap a row.
        tad.onBackButtonClick(null);
        // The second history row's panel shows the rating buttons layout instead of stars.
        assertVisible(detail(HISTORY, 1), R.id.ratingTadBookingButtonsLayout);
    }

    @Test
    public void cancellingABookingShowsTheServerMessageAndReloadsTheLists() {
        detail(ACTIVE, 0);
        confirmCancel();
        // After a confirmed cancel the screen reloads both lists: active drops from 2 to 1 and
        // history grows from 2 to 3.
        ServerTestSupport.waitFor(() -> count(ACTIVE) == 1 && count(HISTORY) == 3);
        assertEquals("Reserva TB0001 cancelada.", ShadowToast.getTextOfLatestToast());
        // The cancel request carries the reference of the row that was opened.
        assertEquals("TB0001", server.lastRequest("cancelTadBooking").get("bookingReference").getAsString());
        assertEquals(View.VISIBLE, tad.findViewById(R.id.tadBookingListLayout).getVisibility());
    }

    @Test
    public void aCancelTheServerRefusesShowsItsErrorAlert() {
        detail(ACTIVE, 1);
        // The booking is cancelled on the server before the user confirms, so the request names a
        // booking that is no longer active.
        server.cancelTadBooking(TOMAS, "TB0002");
        confirmCancel();
        // Waits for the error dialog naming the booking, then checks its full text and that no
        // success toast was shown.
        ServerTestSupport.waitFor(() -> PassbookScreens.message(PassbookScreens.dialog()).contains("TB0002"));
        assertEquals("No tiene ninguna reserva activa con la referencia TB0002.", PassbookScreens.message(PassbookScreens.dialog()));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewBookingRunsInTheWebBridgeAndItsCallbackSyncsAndOpensThePassbook() {
        PassbookScreens.tap(tad, R.id.createTadBookingButton);
        WebBridgeActivity web = screens.next(WebBridgeActivity.class);
        JsonObject user = server.user(TOMAS);
        // The bridge base address and the user's TAD token are read from the server's user record.
        String base = user.get("webBridgeBaseUrl").getAsString();
        String jwt = user.getAsJsonObject("userTad").get("jwt").getAsString();
        assertEquals("Crear reserva", PassbookScreens.text(web, R.id.webBridgeTitle));
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webViewWebBridge));
        assertTrue(page.getLastLoadedUrl().startsWith(base + "/tenmasmovil?"));
        Uri loaded = Uri.parse(page.getLastLoadedUrl());
        assertEquals("crear_reserva", loaded.getQueryParameter("tad_process"));
        assertFalse(page.getLastLoadedUrl().contains(jwt)); // the token goes in the header only
        // The token reaches the page only as a Bearer Authorization header.
        assertEquals("Bearer " + jwt, page.getLastAdditionalHttpHeaders().get("Authorization"));

        // A page under the bridge's base path is not intercepted, so the call returns false. Its
        // app_allow_back and app_allow_close flags make the bridge's back and close controls
        // visible.
        assertFalse(navigate(web, base + "/tenmasmovil/resumen?app_allow_back=true&app_allow_close=true"));
        assertVisible(web.getWindow().getDecorView(), R.id.webBridgeBack, R.id.webBridgeClose);
        // A tenmasmovil callback is intercepted. Its message is Base64 and address-escaped as
        // base64() builds it, and the app shows it decoded as a toast. target_window=home starts
        // the Passbook.
        assertTrue(navigate(web, "tenmasmovil://callback?status=SUCCESS&message=" + base64("Reserva TB0003 creada.")
                + "&sync=true&target_window=home"));
        assertEquals("Reserva TB0003 creada.", ShadowToast.getTextOfLatestToast());
        assertEquals(PassbookActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // The stored bookings were marked stale, so the reload asks for all of them again.
        ServerTestSupport.waitFor(() -> server.lastRequest("downloadTadBookings").has("hash")
                && server.lastRequest("downloadTadBookings").get("hash").getAsInt() == 0);

        // A booking closed back to the TAD screen: what the sync stores before it resumes is listed.
        ServerTestSupport.settle();
        // The web bridge is the top of the stack, because the Passbook was only started and never
        // opened through screens. back() therefore returns to the TAD screen.
        screens.back();
        // Lets the resumed screen's reload finish before the server's bookings change.
        ServerTestSupport.settle();
        server.cancelTadBooking(TOMAS, "TB0002"); // the bookings change on the server
        PassbookScreens.tap(tad, R.id.createTadBookingButton);
        web = screens.next(WebBridgeActivity.class);
        // With target_window=tad the bridge finishes itself instead of starting another screen.
        assertTrue(navigate(web, "tenmasmovil://callback?status=SUCCESS&sync=true&target_window=tad"));
        assertTrue(web.isFinishing());
        // Settling first means the sync has stored the server's change by the time back() resumes
        // the TAD screen, so it lists one active booking.
        ServerTestSupport.settle();
        screens.back();
        assertEquals(1, count(ACTIVE));
    }

    @Test
    public void ratingATripOpensTheBridgeWithItsBookingParameter() {
        // The first history row's rating button opens the bridge directly, without going through
        // the detail panel.
        row(HISTORY, 0).findViewById(R.id.ratingBookingButton).performClick();
        PassbookScreens.idle();
        WebBridgeActivity web = screens.next(WebBridgeActivity.class);
        assertEquals("Valoraciones", PassbookScreens.text(web, R.id.webBridgeTitle));
        Uri loaded = Uri.parse(shadowOf((WebView) web.findViewById(R.id.webViewWebBridge)).getLastLoadedUrl());
        assertEquals("valoraciones", loaded.getQueryParameter("tad_process"));
        // tad_idReserva holds the booking's numeric id, 5000, not its TB reference.
        assertEquals("5000", loaded.getQueryParameter("tad_idReserva"));
        assertTrue(navigate(web, "tenmasmovil://callback?status=SUCCESS&target_window=tad"));
        assertTrue(web.isFinishing());
    }

    /** The page navigates to the address; true when the bridge kept it from loading. */
    static boolean navigate(WebBridgeActivity web, String url) {
        WebView view = web.findViewById(R.id.webViewWebBridge);
        // Fetches the bridge's WebViewClient from the shadow and asks whether it takes over the
        // address. idle() then runs whatever it posted, such as toasts or started screens.
        boolean intercepted = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        PassbookScreens.idle();
        return intercepted;
    }

    /** A query value as the pages send it: Base64, escaped for the address. */
    static String base64(String text) {
        // NO_WRAP keeps the Base64 on one line. Uri.encode escapes characters such as +, / and =,
        // so the value survives as a query parameter.
        return Uri.encode(Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    static void assertVisible(View root, int... ids) {
        for (int id : ids) {
            // The resource entry name is the assertion message, so a failure names the view that
            // is not visible.
            assertEquals(root.getResources().getResourceEntryName(id), View.VISIBLE, root.findViewById(id).getVisibility());
        }
    }

    private int count(int listId) {
        // The count comes from the adapter, so it reflects the loaded data even for rows that are
        // not laid out.
        return ((RecyclerView) tad.findViewById(listId)).getAdapter().getItemCount();
    }

    private View row(int listId, int position) {
        // Idles first so that pending adapter updates are laid out.
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and this
        // line would then throw a NullPointerException.
        PassbookScreens.idle();
        return ((RecyclerView) tad.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row; the detail panel is shown in place of the lists. */
    private View detail(int listId, int position) {
        row(listId, position).performClick();
        PassbookScreens.idle();
        View panel = tad.findViewById(R.id.tadBookingSelection);
        assertEquals(View.VISIBLE, panel.getVisibility());
        return panel;
    }

    private void confirmCancel() {
        PassbookScreens.tap(tad, R.id.cancelTadBookingButton);
        AlertDialog question = PassbookScreens.dialog();
        assertEquals(tad.getString(R.string.message_cancel_tad_booking), PassbookScreens.message(question));
        // In this question dialog the negative button is the one that goes ahead with the cancel:
        // the tests that call this then see the cancel request and its outcome.
        PassbookScreens.tap(question, DialogInterface.BUTTON_NEGATIVE);
    }

    private static String[] texts(View root, int... ids) {
        // The texts come back in the order of the ids, so callers can join them.
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = PassbookScreens.text(root, ids[i]);
        }
        return texts;
    }
}
