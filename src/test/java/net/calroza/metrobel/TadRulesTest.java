package net.calroza.metrobel;

import static net.calroza.metrobel.TadJobsTest.base64;
import static net.calroza.metrobel.TadJobsTest.navigate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.stubserver.StubServer;
import net.calroza.metrobel.utils.ObjectWrapperForBinder;
import net.calroza.metrobel.webbridge.tad.NewBookingTadProcess;
import net.calroza.metrobel.webbridge.tad.TadWebBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * The web bridge's rules for a TAD user: the app_ parameters the pages send, addresses outside the
 * base URL, and the callback's status, message and target window.
 */
@RunWith(AndroidJUnit4.class)
public class TadRulesTest {

    private final PassbookScreens screens = new PassbookScreens();
    private StubServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Kept so tearDown can stop the same stub server with the app.
        server = PassbookScreens.startApp();
        // Notifications allowed, so no screen asks for them first.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ServerTestSupport.logIn(server, TadJobsTest.TOMAS);
        // Every test address is built on this base, so the bridge treats it as in-scope unless a
        // test leaves it on purpose.
        base = DataManagerImpl.instance().getTadBaseUrl();
    }

    @After
    public void tearDown() throws Exception {
        PassbookScreens.stopApp(server);
    }

    @Test
    public void allowParametersShowTheirToolbarButtonOnlyForTrue() {
        WebBridgeActivity web = bridge();
        // The three arrays are parallel by index: parameter i toggles button i, which hides to
        // hidden[i].
        String[] parameters = {"allow_back", "allow_forward", "allow_refresh", "allow_close"};
        int[] buttons = {R.id.webBridgeBack, R.id.webBridgeForward, R.id.webBridgeRefresh, R.id.webBridgeClose};
        // Back and forward keep their space when hidden (INVISIBLE), while refresh and close
        // collapse (GONE).
        int[] hidden = {View.INVISIBLE, View.INVISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < buttons.length; i++) {
            // An address inside the base with app_ parameters still loads in the page, so navigate
            // returns false.
            assertFalse(navigate(web, base + "/tenmasmovil/paso?app_" + parameters[i] + "=true"));
            assertEquals(parameters[i], View.VISIBLE, web.findViewById(buttons[i]).getVisibility());
            // Only the exact lowercase "true" turns a button on; "TRUE" counts as not allowed and
            // hides it again, for example app_allow_refresh=TRUE gives GONE.
            navigate(web, base + "/tenmasmovil/paso?app_" + parameters[i] + "=TRUE");
            assertEquals(parameters[i], hidden[i], web.findViewById(buttons[i]).getVisibility());
        }
    }

    @Test
    public void closeAsksTheConfirmationTextUntilAnEmptyOneClearsIt() {
        WebBridgeActivity web = bridge();
        // The confirmation text travels base64-encoded and is shown decoded in the dialog.
        navigate(web, base + "/tenmasmovil/paso?app_allow_close=true&app_close_confirmation="
                + base64("¿Salir sin terminar la reserva?"));
        PassbookScreens.tap(web, R.id.webBridgeClose);
        AlertDialog question = PassbookScreens.dialog();
        assertEquals("¿Salir sin terminar la reserva?", PassbookScreens.message(question));
        PassbookScreens.tap(question, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(web.isFinishing());

        // app_allow_close is not sent again here, so the close button must stay available from the
        // previous page while only the confirmation is cleared.
        navigate(web, base + "/tenmasmovil/paso?app_close_confirmation=");
        PassbookScreens.tap(web, R.id.webBridgeClose);
        // The same dialog still comes back, proving no new question was shown before the activity
        // finished.
        assertSame(question, PassbookScreens.dialog());
        assertTrue(web.isFinishing());
    }

    @Test
    public void externalLinksAndAddressesOutsideTheBaseOpenTheBrowserAfterAsking() {
        WebBridgeActivity web = bridge();
        // A non-https external link and a second page inside the base both pass without any
        // dialog.
        assertFalse(navigate(web, base + "/tenmasmovil/paso?app_external_link=" + base64("ftp://horarios.example.org")));
        assertFalse(navigate(web, base + "/tenmasmovil/paso2"));
        assertNull(PassbookScreens.dialog());

        // Index 0 is an external link carried by an in-base page; index 1 is itself outside the
        // base. Both must ask first and then open the same link in the browser.
        String[] addresses = {base + "/tenmasmovil/paso?app_external_link=" + base64("https://horarios.example.org/tad"),
                "https://mapas.example.org/parada"};
        String[] links = {"https://horarios.example.org/tad", "https://mapas.example.org/parada"};
        for (int i = 0; i < links.length; i++) {
            // Only the address outside the base is kept from loading in the page.
            assertEquals(i == 1, navigate(web, addresses[i]));
            AlertDialog question = PassbookScreens.dialog();
            // The question is the confirm_external_link string, one space, then the decoded link.
            assertEquals(web.getString(R.string.confirm_external_link) + " " + links[i], PassbookScreens.message(question));
            PassbookScreens.tap(question, DialogInterface.BUTTON_POSITIVE);
            Intent browser = shadowOf(web).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(links[i], browser.getDataString());
        }
    }

    @Test
    public void callbackShowsItsMessageOrTheDefaultAndGoesToItsTargetWindow() {
        // These three callbacks line up with the toasts: without a message the default text is
        // shown, while a base64 message is shown decoded.
        String[] callbacks = {"status=CANCELLED", "status=SUCCESS&target_window=tad",
                "status=ERROR&message=" + base64("No quedan plazas.") + "&target_window=home"};
        String[] toasts = {"Proceso terminado", "Proceso terminado", "No quedan plazas."};
        for (int i = 0; i < callbacks.length; i++) {
            // Each callback finishes or leaves the activity, so every case needs a new bridge.
            WebBridgeActivity web = bridge();
            assertTrue(navigate(web, "tenmasmovil://callback?" + callbacks[i]));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(web).getNextStartedActivity();
            boolean home = i == 2;
            // Only target_window=home keeps the bridge open and starts PassbookActivity; CANCELLED
            // with no target and target_window=tad just finish it, with no activity started.
            assertEquals(callbacks[i], !home, web.isFinishing());
            assertEquals(callbacks[i], home ? PassbookActivity.class.getName() : null,
                    next == null ? null : next.getComponent().getClassName());
        }
    }

    /** A booking bridge of the logged-in user, shown the way WebBridge.init hands it over. */
    private WebBridgeActivity bridge() {
        DataManager dataManager = DataManagerImpl.instance();
        Bundle bundle = new Bundle();
        // The bridge travels as a binder inside a Bundle, under the keys "wrapper" and "bundle",
        // with Spanish as its language.
        bundle.putBinder("wrapper", new ObjectWrapperForBinder(
                TadWebBridge.newInstance(base, new NewBookingTadProcess(), "es", dataManager.getTadJwt())));
        return screens.open(WebBridgeActivity.class, new Intent().putExtra("bundle", bundle));
    }
}
