/*
 * Calls PurchasePassServiceImpl directly for its wallet, amount and formatting rules, then drives
 * BuyDetailActivity and BuyActivity to check the guards that stop or redirect a purchase or card
 * top-up. The screen tests sign in as ANA or LUCIA on a stub server that is started and stopped
 * around each test. Refusals are checked through dialogs, toasts and the absence of a recorded
 * server request.
 */
package net.calroza.metrobel;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static net.calroza.metrobel.PassbookScreens.beforeServerAnswers;
import static net.calroza.metrobel.PassbookScreens.categories;
import static net.calroza.metrobel.PassbookScreens.dialog;
import static net.calroza.metrobel.PassbookScreens.idle;
import static net.calroza.metrobel.PassbookScreens.message;
import static net.calroza.metrobel.PassbookScreens.purchasable;
import static net.calroza.metrobel.PassbookScreens.tap;
import static net.calroza.metrobel.PassbookScreens.tapRow;
import static net.calroza.metrobel.PassbookScreens.text;
import static net.calroza.metrobel.PassbookScreens.wallet;
import static net.calroza.metrobel.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import net.calroza.metrobel.service.PurchasePassService;
import net.calroza.metrobel.service.impl.PurchasePassServiceImpl;
import net.calroza.metrobel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the passbook and purchase jobs rest on: wallet arithmetic, amount steps, and the
 * checks made before a purchase or a card top-up is sent.
 */
@RunWith(AndroidJUnit4.class)
public class PassbookRulesTest {

    private static final String ANA = "ana.garcia@example.org";
    private static final String LUCIA = "lucia.perez@example.org";

    private final Context context = ApplicationProvider.getApplicationContext();
    private final PassbookScreens screens = new PassbookScreens();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = PassbookScreens.startApp();
    }

    @After
    public void tearDown() throws Exception {
        PassbookScreens.stopApp(server);
    }

    @Test
    public void walletArithmetic() {
        PurchasePassService service = PurchasePassServiceImpl.instance();
        // A balance equal to the price counts as enough; one cent short does not.
        assertTrue(service.isEnoughWalletBalance(15.0, 15.0));
        assertFalse(service.isEnoughWalletBalance(14.99, 15.0));
        // The arguments are wallet then price: 47 − 20 = 27, the shortfall that has to be topped
        // up.
        assertEquals(27.0, service.getRemainingWalletBalance(20.0, 47.0), 1e-9);
        // The card dialog is pre-filled with the shortfall in the form Double.parseDouble reads.
        assertEquals("27.50", service.formatQuantity(27.5));
        // filterAmount drops the euro sign and reads the comma as the decimal point: "12,50 €"
        // gives 12.5.
        assertEquals(12.5, service.filterAmount("12,50 €"), 1e-9);

        TextView balance = new TextView(context);
        TextView pending = new TextView(context);
        // With a 20,10 € price and a 20 € wallet, the pending label shows the 0,10 € gap and is
        // visible; with equal values it is hidden.
        service.updateWalletLabel(balance, pending, 20.0, 20.10, context);
        assertEquals("Saldo: 20,00 €", balance.getText().toString());
        assertEquals("Saldo restante: 0,10 €", pending.getText().toString());
        assertEquals(View.VISIBLE, pending.getVisibility());
        service.updateWalletLabel(balance, pending, 20.0, 20.0, context);
        assertEquals(View.GONE, pending.getVisibility());
    }

    @Test
    public void amountStepsStayWithinMinAndMax() {
        PurchasePassService service = PurchasePassServiceImpl.instance();
        TextView amount = new TextView(context);
        amount.setText("95,00 €");
        // The arguments are the label, a 5 € step, a 5 € minimum, a 100 € maximum and the
        // direction; 95 + 5 = 100 is within range and shown.
        assertEquals(100.0, service.changeAmount(amount, 5.0, 5.0, 100.0, true), 1e-9);
        assertEquals("100,00 €", amount.getText().toString());
        // The returned value is not clamped (105, and 0 below), but the label keeps the last
        // in-range amount, 100 € here and 5 € further down.
        assertEquals(105.0, service.changeAmount(amount, 5.0, 5.0, 100.0, true), 1e-9);
        assertEquals("100,00 €", amount.getText().toString());
        amount.setText("5,00 €");
        assertEquals(0.0, service.changeAmount(amount, 5.0, 5.0, 100.0, false), 1e-9);
        assertEquals("5,00 €", amount.getText().toString());
    }

    @Test
    public void shortWalletOffersTopUpAndOfflineSendsNothing() {
        BuyActivity buy = screens.buy(server, ANA);
        tapRow(categories(buy), 1); // Viajes y abonos
        tapRow(purchasable(buy), 1); // Abono 30 días, 47 € with 20 € in the wallet
        BuyDetailActivity detail = screens.next(BuyDetailActivity.class);
        // 47 € price less the 20 € wallet.
        assertEquals("Saldo restante: 27,00 €", text(detail, R.id.walletPendingBalance));
        tap(detail, R.id.buyButton);
        // With a short wallet the buy tap opens the two-item top-up chooser instead of sending the
        // purchase.
        assertEquals(2, dialog().getListView().getCount()); // card or vending code
        dialog().dismiss();

        // Without an active network the buy tap shows the offline message and records no purchase
        // request.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(detail, R.id.buyButton);
        assertEquals("No hay conexión a Internet.", message(dialog()));
        assertNull(server.lastRequest("purchasePassFo"));
    }

    @Test
    public void passRequiringCredentialsAsksForTheMissingNif() {
        BuyActivity buy = screens.buy(server, LUCIA);
        tapRow(categories(buy), 0); // Bonos monedero
        tapRow(purchasable(buy), 2); // Bono Universitario: requires credentials
        BuyDetailActivity detail = screens.next(BuyDetailActivity.class);
        tap(detail, R.id.buyButton);
        AlertDialog nif = dialog();
        assertEquals("Este bono requiere acreditación", shadowOf(nif).getTitle().toString());
        // An empty id number is refused with a toast, and nothing is sent.
        tap(nif, BUTTON_POSITIVE);
        assertEquals("Hay campos vacíos.", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("purchasePassFo"));

        tap(detail, R.id.buyButton);
        ((EditText) dialog().findViewById(R.id.nifValue)).setText("11223344B");
        beforeServerAnswers(server, () -> tap(dialog(), BUTTON_POSITIVE));
        // The server refuses it (the user lacks the university profile); the answer leads back.
        waitFor(() -> message(dialog()).startsWith("Para comprar este título necesita el perfil"));
        assertEquals("11223344B", server.lastRequest("purchasePassFo").get("nif").getAsString());
        tap(dialog(), BUTTON_POSITIVE);
        // After the server's refusal, the positive button leads to the PassbookActivity.
        screens.next(PassbookActivity.class);
    }

    @Test
    public void cardTopUpChecksTheQuantityAndAFailedPaymentLeavesTheWallet() {
        BuyActivity buy = screens.buy(server, ANA);
        // The dialog is reopened for each value: "12,5" is refused with the format toast, and
        // "12.5" is accepted and sent as 12.5 in confirmPaymentOrderFo.
        for (String quantity : new String[]{"12,5", "12.5"}) {
            tap(buy, R.id.rechargeWalletButton);
            shadowOf(dialog()).clickOnItem(0);
            idle();
            ((EditText) dialog().findViewById(R.id.quantity)).setText(quantity);
            tap(dialog(), BUTTON_POSITIVE);
        }
        assertEquals("El formato del campo no es válido.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        PaymentActivity payment = screens.next(PaymentActivity.class);
        assertEquals(12.5, server.lastRequest("confirmPaymentOrderFo").get("quantity").getAsDouble(), 1e-9);

        Uri form = Uri.parse("?" + payment.getIntent().getStringExtra("net.calroza.metrobel.PAYMENT_ORDER_POST_DATA"));
        WebView web = payment.findViewById(R.id.paymentWebView);
        // Loading UrlKO shows the failure dialog and closes the payment screen, and the server
        // wallet stays at 20 €.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, form.getQueryParameter("Ds_Merchant_UrlKO")));
        idle();
        assertEquals("El pago no se ha completado.", message(dialog()));
        tap(dialog(), BUTTON_POSITIVE);
        assertTrue(payment.isFinishing());
        assertEquals(20.0, wallet(server, ANA), 0.001);
    }
}
