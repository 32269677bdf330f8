/*
 * Replacement of the app's back-end server, which can't be had (stubs/server). It answers every call
 * the app makes (see the other files of this package) from in-memory state seeded from
 * stubserver/seed.json, over HTTP on a free port of 127.0.0.1. Tests start it in-process, point the
 * app's server URL setting at baseUrl(), and use the few hooks below for what a real run would do
 * outside the app (opening an e-mailed link, paying at the card gateway, an operator changing an
 * account's state) and to read what the server recorded.
 */
package net.calroza.metrobel.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.calroza.metrobel.stubserver.Http.Call;
import net.calroza.metrobel.stubserver.Http.Reply;

public final class StubServer {

    private static final String CONTEXT = "/mobility-server";
    private static final String SESSION = "/ui/rest/fo/session/v11/";

    private final HttpServer http;
    private final ExecutorService executor;
    private final ServerState state;
    private final AccountCalls accounts;
    private final DownloadCalls downloads;
    private final PassCalls passes;
    private final CheckinCalls checkins;
    private final TadCalls tad = new TadCalls();

    private StubServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
        this.state = ServerState.load("http://127.0.0.1:" + http.getAddress().getPort());
        this.accounts = new AccountCalls(state);
        this.downloads = new DownloadCalls(state);
        this.passes = new PassCalls(state);
        this.checkins = new CheckinCalls(state);
    }

    /** Starts on a free port of 127.0.0.1 with fresh state from the seed. */
    public static StubServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ExecutorService executor = Executors.newCachedThreadPool();
            http.setExecutor(executor);
            StubServer server = new StubServer(http, executor);
            http.createContext(CONTEXT, server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("The replacement server could not start", e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The app's server URL, e.g. http://127.0.0.1:PORT/mobility-server. */
    public String baseUrl() {
        return state.base;
    }

    /** The last link e-mailed to this address (registration or new device session), or null. */
    public synchronized String lastLink(String email) {
        return state.lastLinks.get(ServerState.key(email));
    }

    /** Opens an active device session for an activated user, as if its e-mailed link had been opened. */
    public synchronized String newSession(String email) {
        UserAccount u = state.user(email);
        u.active = true;
        u.sessionCode = UUID.randomUUID().toString();
        state.sessionOwners.put(u.sessionCode, ServerState.key(email));
        state.sessionActive.put(u.sessionCode, true);
        return u.sessionCode;
    }

    /** The card gateway pays the user's last unpaid top-up order; returns its id, or null when none. */
    public synchronized String markLastOrderPaid(String email) {
        String last = null;
        for (var e : state.paymentOrders.entrySet()) {
            if (e.getValue().get("email").getAsString().equals(ServerState.key(email)) && !e.getValue().get("paid").getAsBoolean()) {
                last = e.getKey();
            }
        }
        return last != null && passes.markPaid(last) ? last : null;
    }

    /** 0 for a normal account, or 410 (version not supported), 604 disabled, 605 locked, 606 expired, 607 credentials expired. */
    public synchronized void setAccountState(String email, int status) {
        state.user(email).accountState = status;
    }

    /** The location configuration sent to every user: location required, and the app to say when it is off. */
    public synchronized void setLocationRequired(boolean required, boolean showMessage) {
        state.locationRequired = required;
        state.locationShowMessage = showMessage;
    }

    /** A TAD booking is cancelled outside the app (by phone, say); false when it was not active. */
    public synchronized boolean cancelTadBooking(String email, String reference) {
        return TadCalls.cancel(state.user(email), reference);
    }

    /**
     * A copy of what the server holds for the user: the personal data document (user with
     * walletBalance, profiles and terms; passes; receipts; notifications; rewardPointsEntries; ...)
     * plus "account" {active, sessionCode, accountState, password} and "tadBookings" {active, history}.
     */
    public synchronized JsonObject user(String email) {
        UserAccount u = state.user(email);
        if (u == null) {
            return null;
        }
        JsonObject o = downloads.personalDocument(u);
        JsonObject account = new JsonObject();
        account.addProperty("active", u.active);
        account.addProperty("sessionCode", u.sessionCode);
        account.addProperty("accountState", u.accountState);
        account.addProperty("password", u.password);
        o.add("account", account);
        JsonObject bookings = new JsonObject();
        bookings.add("active", ServerState.wireAll(u.activeTadBookings));
        bookings.add("history", ServerState.wireAll(u.historyTadBookings));
        o.add("tadBookings", bookings);
        return o;
    }

    /** The last JSON body received for an operation (last path segment, e.g. "singlePassCancellationFo"), or null. */
    public synchronized JsonObject lastRequest(String operation) {
        JsonObject body = state.lastRequests.get(operation);
        return body == null ? null : body.deepCopy();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = Http.read(exchange, CONTEXT);
            synchronized (this) {
                reply = route(call);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, "Error interno del servidor: " + e);
        }
        Http.write(exchange, reply);
    }

    private Reply route(Call call) {
        String path = call.path();
        String operation = path.substring(path.lastIndexOf('/') + 1);
        if ("POST".equals(call.method())) {
            state.lastRequests.put(operation, call.body().deepCopy());
        }
        switch (path) {
            case "/ui/rest/register/v11/existsRegisteredUser": return accounts.existsRegisteredUser(call);
            case "/ui/rest/register/v11/frontOfficeUser": return accounts.frontOfficeUser(call);
            case "/ui/rest/fo/login/v11": return accounts.login(call);
            case "/ui/rest/session/v11/demandNewAppSession": return accounts.demandNewAppSession(call);
            case "/ui/rest/session/v11/existsAppSession": return accounts.existsAppSession(call);
            case "/ui/web/register/activate":
            case "/ui/web/session/activate": return accounts.activate(call);
            case "/ui/web/register/showLOPD": return accounts.showLopd();
            default: break;
        }
        if (!path.startsWith(SESSION)) {
            return Reply.error(404, "Operación desconocida: " + path);
        }
        UserAccount u = state.user(call.authUser());
        if (u == null || u.sessionCode == null || !u.sessionCode.equals(call.authPassword())) {
            return Reply.error(403, "Su sesión no es válida. Vuelva a entrar.");
        }
        if (u.accountState != 0) {
            return Reply.error(u.accountState, AccountCalls.stateMessage(u.accountState));
        }
        Long idUserFo = call.lng("idUserFo");
        if (idUserFo != null && idUserFo != u.idUser) {
            return Reply.error(406, "Los datos no corresponden a su usuario.");
        }
        switch (operation) {
            case "downloadPersonalData": return downloads.personalData(call, u);
            case "downloadStatsPassTypes": return downloads.statsPassTypes(call, u);
            case "downloadCatalogData": return downloads.catalog(call);
            case "downloadAdvertisementData": return downloads.advertisements(call);
            case "downloadUserImageData": return downloads.userImage(call, u);
            case "downloadLinesStopsMaxRates": return downloads.linesStopsMaxRates(call);
            case "purchasePassFo": return passes.purchase(call, u);
            case "createPassPriceCheckOrderFo": return passes.createPriceCheckOrder(call, u);
            case "commitPassPurchaseWithPriceCheckOrderAndUnitsFo": return passes.commitPriceCheckOrder(call, u);
            case "rechargePassFo": return passes.recharge(call, u);
            case "exchangeMoneyTitleFo": return passes.exchange(call, u, "MoneyPass");
            case "exchangeRechargeableMoneyTitleFo": return passes.exchange(call, u, "RechargeableMoneyPass");
            case "exchangeSlideWindowTitleFo": return passes.exchange(call, u, "SlideWindowPass");
            case "exchangeTripsTitleFo": return passes.exchange(call, u, "TripsPass");
            case "createVendingPaymentFo": return passes.vending(call, u);
            case "confirmPaymentOrderFo": return passes.confirmPaymentOrder(call, u);
            case "createUserFoProfileFo": return accounts.createProfile(call, u);
            case "deleteUserFoProfileFo": return accounts.deleteProfile(call, u);
            case "updateTermsAndConditionsFo": return accounts.updateTerms(call, u);
            case "deactivateUserFo": return accounts.deactivate(call, u);
            case "singlePassCancellationFo": return checkins.checkin(call, u);
            case "singleCheckoutFo": return checkins.checkout(call, u);
            case "singleCheckoutExpressFo": return checkins.checkoutExpress(call, u);
            case "downloadTadBookings": return tad.download(call, u);
            case "cancelTadBooking": return tad.cancel(call, u);
            default: return Reply.error(404, "Operación desconocida: " + operation);
        }
    }
}
