/*
 * Drives the passbook, purchase, top-up, recharge and exchange flows through real activities built
 * by PassbookScreens, signed in as ANA or LUCIA against a stub server that is started and stopped
 * around every test. Each test taps views, waits with waitFor until a condition holds, then checks
 * both the screen and the server: the last request it recorded for an operation name, and the
 * wallet it keeps for a user. Taps that lead to a server call are wrapped in beforeServerAnswers.
 * The helpers openPass, rechargeDialog and chooseTopUp reach the pass panel and dialogs that
 * several tests share.
 */
package net.calroza.metrobel;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static net.calroza.metrobel.PassbookScreens.assertOnlyShowing;
import static net.calroza.metrobel.PassbookScreens.beforeServerAnswers;
import static net.calroza.metrobel.PassbookScreens.categories;
import static net.calroza.metrobel.PassbookScreens.dialog;
import static net.calroza.metrobel.PassbookScreens.idle;
import static net.calroza.metrobel.PassbookScreens.message;
import static net.calroza.metrobel.PassbookScreens.passes;
import static net.calroza.metrobel.PassbookScreens.purchasable;
import static net.calroza.metrobel.PassbookScreens.tap;
import static net.calroza.metrobel.PassbookScreens.tapRow;
import static net.calroza.metrobel.PassbookScreens.text;
import static net.calroza.metrobel.PassbookScreens.wallet;
import static net.calroza.metrobel.ServerTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Random;

import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.model.Advertisement;
import net.calroza.metrobel.model.Pass;
import net.calroza.metrobel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

/**
 * The passbook and purchase jobs, run from the Passbook through the app's screens against the
 * replacement server: what the user sees and what the server recorded.
 */
@RunWith(AndroidJUnit4.class)
public class PassbookJobsTest {

    /** Wallet 20 €, an id number, a money pass and a trips pass. */
    private static final String ANA = "ana.garcia@example.org";
    /** Wallet 20 €, no id number, 40 points; passes 300 money, 301 rechargeable, 302 slide window,
     *  303 trips and 304 a spent money pass. */
    private static final String LUCIA = "lucia.perez@example.org";

    /**
     * One instance per test, carrying the navigation helpers passbook, buy, next and back that
     * move the test between activities.
     */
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
    public void seePasses() throws Exception {
        PassbookActivity passbook = screens.passbook(server, LUCIA);
        // Wait until advertisements are loaded, so the advertisement checks below find one at
        // index 0.
        waitFor(() -> !DataManagerImpl.instance().getAdvertisements().isEmpty());
        // The private random field is replaced by reflection to fix the advertisement draw;
        // renaming that field in PassbookActivity makes this line throw NoSuchFieldException.
        Field random = PassbookActivity.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(passbook, new Random() {
            @Override
            public double nextDouble() {
                return 0.1; // the weighted draw falls on the first advertisement
            }
        });
        ListView list = passes(passbook);
        // Row 5, the last index, is the points row; the spent pass 304 is listed too, at row 4.
        assertEquals(6, list.getCount()); // five passes and the reward points row
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Bono Monedero", text(first, R.id.name));
        assertEquals("10,00 €", text(first, R.id.balance));

        ((Pass) list.getAdapter().getItem(0)).setCancellationsMade("Validaciones realizadas:2");
        tapRow(list, 0);
        View panel = passbook.findViewById(R.id.passSelection);
        assertTrue(panel.isShown());
        assertEquals("2", text(panel, R.id.cancellationsMadeContentTextView));
        assertEquals("Saldo para viajar en guagua", text(panel, R.id.commercialDescriptionContentTextView));
        assertTrue(panel.findViewById(R.id.exchangeMoneyPassLink).isShown());
        assertTrue(panel.findViewById(R.id.expiresContentTextView).isShown());
        ImageView image = panel.findViewById(R.id.advertisementImage);
        assertTrue(image.isShown());
        Advertisement advertisement = DataManagerImpl.instance().getAdvertisements().get(0);
        // The advertisement's Base64 image must be decoded and written to an app file named by the
        // advertisement's hash; the file's bytes are compared with the decoded source.
        assertArrayEquals(Base64.decode(advertisement.getImageBase64(), Base64.DEFAULT),
                Files.readAllBytes(passbook.getFileStreamPath(advertisement.getHash()).toPath()));
        // A Glide Request in the ImageView's tag shows that the image was loaded through Glide.
        assertTrue(image.getTag() instanceof com.bumptech.glide.request.Request);
        image.performClick();
        // A click on the image starts an activity whose data is the advertisement's link.
        assertEquals(Uri.parse("https://www.example.org/ofertas"), shadowOf(passbook).getNextStartedActivity().getData());

        // The first back closes the open pass panel instead of leaving the screen.
        passbook.onBackPressed();
        assertFalse(panel.isShown());
        tapRow(list, 1); // a pass with no check-ins shows no count
        assertFalse(panel.findViewById(R.id.cancellationsMadeContentTextView).isShown());
        passbook.onBackPressed();
        // Row 4 is pass 304, the spent money pass.
        tapRow(list, 4); // the spent pass is not current and does not open
        assertFalse(panel.isShown());
        // The points row opens its own rewardPointsSelection view rather than the pass panel.
        tapRow(list, 5);
        View points = passbook.findViewById(R.id.rewardPointsSelection);
        assertTrue(points.isShown());
        assertEquals("Puntos: 40", text(points, R.id.pointsBalance));

        // The first back closes the points panel and the second asks to confirm the exit; the
        // activity finishes only after the positive button.
        passbook.onBackPressed();
        passbook.onBackPressed();
        assertEquals(passbook.getString(R.string.message_confirm_exit_application), message(dialog()));
        assertFalse(passbook.isFinishing());
        tap(dialog(), BUTTON_POSITIVE);
        assertTrue(passbook.isFinishing());
    }

    @Test
    public void buyPassFromCatalogue() {
        BuyActivity buy = screens.buy(server, ANA);
        assertEquals("Saldo: 20,00 €", text(buy, R.id.walletBalance));
        // Without a category filter, row 0 is the Bono Monedero, and ANA's 20 € wallet covers its
        // 15 €.
        tapRow(purchasable(buy), 0); // Bono Monedero, 15 €
        BuyDetailActivity detail = screens.next(BuyDetailActivity.class);
        assertEquals("15", text(detail, R.id.price));

        // The tap goes through beforeServerAnswers, as does every tap in these tests that leads to
        // a server call.
        beforeServerAnswers(server, () -> tap(detail, R.id.buyButton));
        waitFor(() -> message(dialog()).equals("Ha comprado el título Bono Monedero."));
        assertOnlyShowing(dialog());
        tap(dialog(), BUTTON_POSITIVE);
        PassbookActivity passbook = screens.next(PassbookActivity.class);
        // ANA starts with two passes; after the purchase the list holds those two, the new pass at
        // index 2 and the points row, 4 rows in all.
        waitFor(() -> passes(passbook).getCount() == 4); // the new pass beside the two and the points row
        assertEquals("Bono Monedero", ((Pass) passes(passbook).getItemAtPosition(2)).getName());
        // 20 € wallet less the 15 € price leaves 5 €, checked both in the app's cached user and,
        // below, in the server's wallet.
        assertEquals(5.0, DataManagerImpl.instance().getUser().getWalletBalance(), 0.001);

        // The request must carry pass type 1, the MONEY price type and ANA's stored id number.
        JsonObject request = server.lastRequest("purchasePassFo");
        assertEquals(1, request.get("idPassType").getAsLong());
        assertEquals("MONEY", request.get("priceType").getAsString());
        assertEquals("12345678Z", request.get("nif").getAsString());
        assertEquals(5.0, wallet(server, ANA), 0.001);
    }

    @Test
    public void buyRechargeablePassWithChosenAmount() {
        BuyActivity buy = screens.buy(server, ANA);
        // Choosing the first category changes the positions, so row 1 is now the Bono Recargable.
        tapRow(categories(buy), 0); // Bonos monedero
        tapRow(purchasable(buy), 1); // Bono Recargable: 5 € to 100 € in steps of 5 €
        BuyDetailActivity detail = screens.next(BuyDetailActivity.class);
        // The amount starts at 10 €, and one increase step of 5 € gives 15 €.
        assertEquals("10,00 €", text(detail, R.id.amount));
        tap(detail, R.id.increaseAmountButton);
        assertEquals("15,00 €", text(detail, R.id.amount));

        // For a rechargeable pass the purchase is sent by selectAmountButton rather than
        // buyButton.
        beforeServerAnswers(server, () -> tap(detail, R.id.selectAmountButton));
        waitFor(() -> message(dialog()).equals("Ha comprado el título Bono Recargable."));
        JsonObject request = server.lastRequest("purchasePassFo");
        assertEquals(2, request.get("idPassType").getAsLong());
        // The chosen 15 € is sent as amount and taken from the 20 € wallet, leaving 5 €.
        assertEquals(15.0, request.get("amount").getAsDouble(), 0.001);
        assertEquals(5.0, wallet(server, ANA), 0.001);
    }

    @Test
    public void buyVariablePriceTicket() throws Exception {
        BuyActivity buy = screens.buy(server, ANA);
        tapRow(categories(buy), 1); // Viajes y abonos
        tapRow(purchasable(buy), 2); // Billete origen-destino: priced by trip, 0,10 € fee
        BuyDetailActivity detail = screens.next(BuyDetailActivity.class);
        // checkPriceButton opens the origin and destination selector rather than buying.
        tap(detail, R.id.checkPriceButton);
        VariablePriceTicketOriginDestinationSelectorActivity selector =
                screens.next(VariablePriceTicketOriginDestinationSelectorActivity.class);

        // The WebView runs no script here: the run plays the page through the bridge it is given.
        ShadowWebView page = shadowOf((WebView) selector.findViewById(R.id.originDestinationSelectionView));
        // The shadow keeps JavaScript interfaces by the name they were registered under, so the
        // bridge the page would call as injectedObject can be called directly.
        VariablePriceTicketOriginDestinationSelectorActivity.JavaScriptInterface bridge =
                (VariablePriceTicketOriginDestinationSelectorActivity.JavaScriptInterface) page.getJavascriptInterface("injectedObject");
        bridge.postMessage("{\"code\":\"GET_STOPS\",\"callbackMethod\":\"onStops\",\"data\":{\"line\":\"0101\",\"direction\":\"1\"}}");
        idle();
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:callbackFromNative(\"onStops\""));
        assertTrue(page.getLastLoadedUrl().contains("Universidad"));
        // POST with an origin and a destination makes the server create a price check order; the
        // price returns as the argument of setPassPrice.
        beforeServerAnswers(server, () -> bridge.postMessage("{\"code\":\"POST\",\"data\":{\"line\":\"0101\","
                + "\"direction\":\"1\",\"originStop\":\"1001\",\"destinationStop\":\"1003\"}}"));
        waitFor(() -> page.getLastLoadedUrl().startsWith("javascript:setPassPrice('"));
        // Splitting the URL on single quotes leaves the price as element 1, the text between the
        // first pair of quotes.
        double price = Double.parseDouble(page.getLastLoadedUrl().split("'")[1]);
        // Locale.ROOT gives a dot decimal whatever the device locale; for example, a price of 1.35
        // gives "2.70" for two units.
        String amount = String.format(Locale.ROOT, "%.2f", price * 2);
        // FINISH with the units and their amount must close the selector.
        bridge.postMessage("{\"code\":\"FINISH\",\"data\":{\"units\":\"2\",\"amount\":\"" + amount + "\"}}");
        assertTrue(selector.isFinishing());

        // receiveResult hands the selector's result intent back to detail, as onActivityResult
        // would receive it.
        shadowOf(detail).receiveResult(selector.getIntent(), Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        screens.back();
        assertEquals("Universidad", text(detail, R.id.destinationStopSelectedContent));
        assertEquals("2", text(detail, R.id.unitsSelectedContent));
        // This tap only shows the service fee confirmation, so no commit request exists until its
        // positive button is tapped.
        tap(detail, R.id.buyButton); // the service fee is confirmed first
        assertNull(server.lastRequest("commitPassPurchaseWithPriceCheckOrderAndUnitsFo"));
        tap(dialog(), BUTTON_POSITIVE);
        waitFor(() -> message(dialog()).equals("Ha comprado 2 viajes de Billete origen-destino."));
        assertOnlyShowing(dialog());

        JsonObject commit = server.lastRequest("commitPassPurchaseWithPriceCheckOrderAndUnitsFo");
        // The commit must reuse the order id that the price check created.
        assertEquals(server.lastRequest("createPassPriceCheckOrderFo").get("orderId"), commit.get("orderId"));
        assertEquals("2", commit.get("units").getAsString());
        // 20 € wallet, less two units at the returned price, less the 0,10 € fee.
        assertEquals(20.0 - price * 2 - 0.10, wallet(server, ANA), 0.001);
    }

    @Test
    public void topUpWalletByCard() {
        PassbookActivity passbook = screens.passbook(server, LUCIA);
        // Item 0 of the top-up chooser is the card payment.
        chooseTopUp(passbook, 0);
        AlertDialog card = dialog();
        EditText quantity = card.findViewById(R.id.quantity);
        assertEquals("25.00", quantity.getText().toString()); // the 45 € recharge less the 20 € wallet
        tap(card, BUTTON_POSITIVE);
        // Wait until an activity start is queued before screens.next takes it.
        waitFor(() -> shadowOf(passbook).peekNextStartedActivity() != null);
        PaymentActivity payment = screens.next(PaymentActivity.class);

        // The gateway is not rebuilt: it takes the payment, then sends the WebView to the UrlOK address.
        assertEquals(20.0, wallet(server, LUCIA), 0.001); // the order stays unpaid until then
        // The order is marked paid on the server before the WebView reaches UrlOK; the balance
        // check at the end depends on this order of steps.
        server.markLastOrderPaid(LUCIA);
        // The extra holds the form body as URL-encoded pairs; a leading "?" lets Uri parse them as
        // a query, so Ds_Merchant_UrlOK can be read.
        Uri form = Uri.parse("?" + payment.getIntent().getStringExtra("net.calroza.metrobel.PAYMENT_ORDER_POST_DATA"));
        WebView web = payment.findViewById(R.id.paymentWebView);
        // The WebView client must take over the UrlOK load, returning true, and then show the
        // success dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, form.getQueryParameter("Ds_Merchant_UrlOK")));
        idle();
        assertEquals("Pago realizado.", message(dialog()));
        tap(dialog(), BUTTON_POSITIVE);

        PassbookActivity back = screens.next(PassbookActivity.class);
        // Wait until the app's user shows 45 €: the 20 € wallet plus the 25 € paid by card.
        waitFor(() -> DataManagerImpl.instance().getUser().getWalletBalance() == 45.0);
        // Reopening the recharge dialog shows that it now reads the refreshed balance.
        assertEquals("Saldo: 45,00 €", text(rechargeDialog(back).getWindow().getDecorView(), R.id.walletBalance));
    }

    @Test
    public void topUpWalletWithVendingCode() {
        PassbookActivity passbook = screens.passbook(server, LUCIA);
        // The same sequence number and code are sent twice; the first use adds 10 € and the second
        // is refused as already used.
        for (String answer : new String[]{"Se han añadido 10,00 € a su monedero.", "El código de recarga ya se ha utilizado."}) {
            chooseTopUp(passbook, 1);
            AlertDialog vending = dialog();
            ((EditText) vending.findViewById(R.id.sequenceNumber)).setText("100001");
            ((EditText) vending.findViewById(R.id.securedCode)).setText("4821");
            beforeServerAnswers(server, () -> tap(vending, BUTTON_POSITIVE));
            waitFor(() -> message(dialog()).equals(answer));
            assertOnlyShowing(dialog());
            dialog().dismiss();
        }
        // 20 € plus the one accepted 10 € code; the refused second use adds nothing.
        assertEquals(30.0, wallet(server, LUCIA), 0.001);
    }

    @Test
    public void rechargePassFromWallet() {
        PassbookActivity passbook = screens.passbook(server, LUCIA);
        AlertDialog recharge = rechargeDialog(passbook);
        // The recharge dialog of pass 301 starts at 10 €.
        assertEquals("10,00 €", text(recharge.getWindow().getDecorView(), R.id.amount));
        beforeServerAnswers(server, () -> tap(recharge, BUTTON_POSITIVE));
        waitFor(() -> message(dialog()).equals("Ha recargado 10,00 € en el bono Bono Recargable."));
        // Pass 301 goes from 10 € to 20 € in the app's data, and the same 10 € leaves the 20 €
        // server wallet.
        waitFor(() -> DataManagerImpl.instance().getPassById(301L).getBalance().equals("20,00 €"));

        JsonObject request = server.lastRequest("rechargePassFo");
        assertEquals(301, request.get("idPass").getAsLong());
        assertEquals(10.0, request.get("amount").getAsDouble(), 0.001);
        assertEquals(10.0, wallet(server, LUCIA), 0.001);
    }

    @Test
    public void exchangePasses() {
        PassbookActivity passbook = screens.passbook(server, LUCIA);
        // Child 0 of this group opens the recharge dialog, as rechargeDialog uses it; child 1 is
        // the exchange link.
        ViewGroup rechargeable = passbook.findViewById(R.id.rechargeableMoneyPassButtons);
        // Links, operations and passes line up by index: link i exchanges pass 300 + i through
        // operations[i]. The spent pass 304 is left out.
        View[] links = {passbook.findViewById(R.id.exchangeMoneyPassLink), rechargeable.getChildAt(1),
                passbook.findViewById(R.id.exchangeSlideWindowPassLink), passbook.findViewById(R.id.exchangeTripsPassLink)};
        String[] operations = {"exchangeMoneyTitleFo", "exchangeRechargeableMoneyTitleFo",
                "exchangeSlideWindowTitleFo", "exchangeTripsTitleFo"};
        for (int i = 0; i < links.length; i++) {
            long idPass = 300 + i;
            // The pass is opened first so that its panel and exchange link are shown before the
            // click.
            openPass(passbook, idPass);
            links[i].performClick();
            idle();
            assertEquals("¿Desea canjear el bono?", message(dialog()));
            // Nothing is sent to the server until the confirmation is accepted.
            assertNull(server.lastRequest(operations[i]));
            beforeServerAnswers(server, () -> tap(dialog(), BUTTON_POSITIVE));
            // The exchanged pass disappears from the app's data once the server answers.
            waitFor(() -> DataManagerImpl.instance().getPassById(idPass) == null);
            assertTrue(message(dialog()).startsWith("Ha canjeado el bono"));
            assertEquals(idPass, server.lastRequest(operations[i]).get("idPass").getAsLong());
        }
        // 20 € wallet + 10 € money + 10 € rechargeable + 47 € unused 30-day pass + 5 of 10 trips of 12 €
        assertEquals(93.0, wallet(server, LUCIA), 0.001);
    }

    @Test
    public void seePurchaseRequirements() {
        BuyActivity buy = screens.buy(server, ANA);
        tapRow(categories(buy), 0); // Bonos monedero
        tapRow(purchasable(buy), 3); // Bono Residente: asked for at the office
        BuyRequirementsActivity requirements = screens.next(BuyRequirementsActivity.class);
        assertTrue(text(requirements, R.id.requirementInfo).startsWith("Este bono se solicita en las oficinas"));
        // For a pass bought at the office, the buy button is relabelled and opens the pass's
        // information page with ACTION_VIEW instead of buying.
        assertEquals("Cómo solicitarlo", text(requirements, R.id.buyButton));
        tap(requirements, R.id.buyButton);
        Intent web = shadowOf(requirements).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://www.example.org/bono-residente"), web.getData());
    }

    /**
     * Taps the first list row whose Pass has the given id, and fails the test with an
     * AssertionError if no row matches.
     */
    private static void openPass(PassbookActivity passbook, long idPass) {
        ListView list = passes(passbook);
        for (int i = 0; i < list.getCount(); i++) {
            if (Long.valueOf(idPass).equals(((Pass) list.getItemAtPosition(i)).getIdPass())) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("Pass " + idPass + " not listed");
    }

    /** Opens the rechargeable pass 301 and its recharge dialog. */
    private static AlertDialog rechargeDialog(PassbookActivity passbook) {
        openPass(passbook, 301);
        ((ViewGroup) passbook.findViewById(R.id.rechargeableMoneyPassButtons)).getChildAt(0).performClick();
        idle();
        return dialog();
    }

    /** A 45 € recharge of pass 301, more than the wallet holds, and a pick in the top-up chooser. */
    private static void chooseTopUp(PassbookActivity passbook, int item) {
        AlertDialog recharge = rechargeDialog(passbook);
        // Seven 5 € steps raise the starting 10 € to 45 €, above LUCIA's 20 € wallet, so
        // confirming opens the top-up chooser instead of recharging.
        for (int i = 0; i < 7; i++) {
            recharge.findViewById(R.id.increaseAmount).performClick();
        }
        tap(recharge, BUTTON_POSITIVE);
        AlertDialog chooser = dialog();
        // The chooser holds two choices, 0 for a card top-up and 1 for a vending code, which is
        // how the tests pass the item index.
        assertEquals(2, chooser.getListView().getCount());
        shadowOf(chooser).clickOnItem(item);
        idle();
    }
}
