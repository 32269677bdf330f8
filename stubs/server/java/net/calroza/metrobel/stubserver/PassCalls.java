/*
 * Part of the replacement back-end server (stubs/server), which stands in for the app's server that
 * can't be had. This file: money and passes: buying a pass (wallet or points), the price-check order
 * of a trip and its purchase, recharging a pass, the four exchanges, vending codes and card top-up
 * orders (the card gateway itself is a billing service and is not rebuilt: an order stays unpaid
 * until a test marks it paid through StubServer).
 */
package net.calroza.metrobel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import net.calroza.metrobel.stubserver.Http.Call;
import net.calroza.metrobel.stubserver.Http.Reply;

final class PassCalls {

    private final ServerState state;

    PassCalls(ServerState state) {
        this.state = state;
    }

    private static String euros(double amount) {
        return String.format(Locale.ROOT, "%.2f €", amount).replace('.', ',');
    }

    private static double fees(JsonObject type) {
        double total = 0;
        if (type.has("serviceFeeDtos")) {
            for (JsonElement fee : type.getAsJsonArray("serviceFeeDtos")) {
                total += fee.getAsJsonObject().get("serviceFeeAmount").getAsDouble();
            }
        }
        return total;
    }

    private static boolean multipleOf(double amount, double step) {
        return Math.abs(amount / step - Math.rint(amount / step)) <= 1e-9;
    }

    /** Null when the user may hold the pass type, else the refusal. */
    private Reply profileRefusal(JsonObject type, UserAccount u) {
        if (!type.has("profileConstraints")) {
            return null;
        }
        JsonArray codes = type.getAsJsonArray("profileConstraints");
        for (JsonElement code : codes) {
            if (u.profiles.containsKey(state.profileByCode(code.getAsString()).get("id").getAsLong())) {
                return null;
            }
        }
        return Reply.error(406, "Para comprar este título necesita el perfil "
                + state.profileByCode(codes.get(0).getAsString()).get("description").getAsString() + ".");
    }

    /** purchasePassFo {idUserFo, nif, idPassType, priceType, amount} */
    Reply purchase(Call call, UserAccount u) {
        JsonObject type = state.passTypes.get(call.lng("idPassType"));
        if (type == null) {
            return Reply.error(406, "El título no existe.");
        }
        String priceType = type.get("priceType").getAsString();
        String kind = type.get("type").getAsString();
        if (!priceType.equals(call.str("priceType"))) {
            return Reply.error(406, "El tipo de precio no corresponde a este título.");
        }
        if ("VARIABLE".equals(priceType) && !"RechargeableMoneyPass".equals(kind)) {
            return Reply.error(406, "Este título se compra eligiendo antes el trayecto.");
        }
        String nif = call.str("nif");
        boolean hasNif = nif != null && !nif.trim().isEmpty() && !"null".equals(nif);
        if (Passes.bool(type, "requiresCredentials") && !hasNif) {
            return Reply.error(406, "Este título requiere su documento de identidad.");
        }
        Reply refusal = profileRefusal(type, u);
        if (refusal != null) {
            return refusal;
        }
        long now = System.currentTimeMillis();
        JsonObject pass;
        if ("POINTS".equals(priceType)) {
            long points = type.get("price").getAsLong();
            if (u.rewardPoints() < points) {
                return Reply.error(406, "No tiene puntos suficientes: necesita " + points + " y tiene " + u.rewardPoints() + ".");
            }
            state.addPoints(u, "Canje: " + type.get("name").getAsString(), -points);
            pass = Passes.create(state, type, now);
        } else {
            double amount;
            if ("VARIABLE".equals(priceType)) {
                Double chosen = call.dbl("amount");
                double min = type.get("minMoney").getAsDouble();
                double max = type.get("maxMoney").getAsDouble();
                double step = type.get("step").getAsDouble();
                if (chosen == null || chosen < min || chosen > max || !multipleOf(chosen, step)) {
                    return Reply.error(406, "El importe debe estar entre " + euros(min) + " y " + euros(max)
                            + " en múltiplos de " + euros(step) + ".");
                }
                amount = chosen;
            } else {
                amount = type.get("price").getAsDouble();
            }
            double cost = ServerState.money(amount + fees(type));
            if (u.walletBalance + 1e-9 < cost) {
                return Reply.error(406, "Saldo insuficiente en el monedero: el título cuesta " + euros(cost) + ".");
            }
            u.walletBalance = ServerState.money(u.walletBalance - cost);
            pass = Passes.create(state, type, now);
            if ("VARIABLE".equals(priceType)) {
                pass.addProperty("initialVariableMoney", amount);
                pass.addProperty("balance", amount);
                pass.addProperty("_price", amount);
            }
            state.addPoints(u, "Compra: " + type.get("name").getAsString(), (long) Math.floor(cost));
        }
        if (hasNif && u.idNumber == null) {
            u.idNumber = nif.trim();
        }
        u.passes.add(pass);
        return Reply.success("Ha comprado el título " + type.get("name").getAsString() + ".");
    }

    /** createPassPriceCheckOrderFo {idUserFo, idPassType, line, direction, originStop, destinationStop, orderId} */
    Reply createPriceCheckOrder(Call call, UserAccount u) {
        JsonObject type = state.passTypes.get(call.lng("idPassType"));
        if (type == null || !"VARIABLE".equals(type.get("priceType").getAsString())
                || "RechargeableMoneyPass".equals(type.get("type").getAsString())) {
            return Reply.error(406, "Este título no tiene precio por trayecto.");
        }
        BigDecimal fare = Fares.fare(state, call.str("line"), call.str("direction"), call.str("originStop"),
                call.str("destinationStop"), Passes.rateCode(type));
        if (fare == null || call.str("destinationStop") == null) {
            return Reply.error(406, "El trayecto seleccionado no es válido.");
        }
        String orderId = call.str("orderId") == null ? UUID.randomUUID().toString() : call.str("orderId");
        JsonObject order = new JsonObject();
        order.addProperty("email", ServerState.key(u.email));
        order.add("idPassType", type.get("idPassType"));
        for (String key : new String[]{"line", "direction", "originStop", "destinationStop"}) {
            order.addProperty(key, call.str(key));
        }
        order.addProperty("passPrice", fare);
        order.addProperty("committed", false);
        state.priceOrders.put(orderId, order);
        JsonObject o = new JsonObject();
        o.addProperty("orderId", orderId);
        o.addProperty("passPrice", fare);
        return Reply.json(200, o);
    }

    /** commitPassPurchaseWithPriceCheckOrderAndUnitsFo {idUserFo, idPassType, orderId, commitId, units} */
    Reply commitPriceCheckOrder(Call call, UserAccount u) {
        JsonObject order = state.priceOrders.get(call.str("orderId"));
        if (order == null || !order.get("email").getAsString().equals(ServerState.key(u.email))
                || !Long.valueOf(order.get("idPassType").getAsLong()).equals(call.lng("idPassType"))) {
            return Reply.error(406, "El pedido no existe.");
        }
        if (order.get("committed").getAsBoolean()) {
            return Reply.error(406, "El pedido ya se ha confirmado.");
        }
        Long units = call.lng("units");
        if (units == null || units < 1 || units > 50) {
            return Reply.error(406, "El número de viajes debe estar entre 1 y 50.");
        }
        JsonObject type = state.passTypes.get(order.get("idPassType").getAsLong());
        double price = ServerState.money(order.get("passPrice").getAsDouble() * units);
        double cost = ServerState.money(price + fees(type));
        if (u.walletBalance + 1e-9 < cost) {
            return Reply.error(406, "Saldo insuficiente en el monedero: el pedido cuesta " + euros(cost) + ".");
        }
        u.walletBalance = ServerState.money(u.walletBalance - cost);
        order.addProperty("committed", true);
        JsonObject pass = Passes.create(state, type, System.currentTimeMillis());
        pass.addProperty("initialTrips", units);
        pass.addProperty("balance", units);
        pass.addProperty("_price", price);
        String line = order.get("line").getAsString();
        pass.addProperty("line", line);
        pass.addProperty("direction", order.get("direction").getAsString());
        pass.addProperty("originStop", order.get("originStop").getAsString());
        pass.addProperty("destinationStop", order.get("destinationStop").getAsString());
        JsonArray alternatives = new JsonArray();
        alternatives.add("7" + line.substring(1));
        pass.add("lineAcceptedAlternatives", alternatives);
        u.passes.add(pass);
        state.addPoints(u, "Compra: " + type.get("name").getAsString(), (long) Math.floor(cost));
        return Reply.success("Ha comprado " + units + " viajes de " + type.get("name").getAsString() + ".");
    }

    /** rechargePassFo {idPass, amount}: from the wallet into a rechargeable pass. */
    Reply recharge(Call call, UserAccount u) {
        JsonObject pass = u.pass(call.lng("idPass"));
        if (pass == null || !"RechargeableMoneyPass".equals(Passes.type(pass))) {
            return Reply.error(406, "Este bono no se puede recargar.");
        }
        if (Passes.expired(pass, System.currentTimeMillis())) {
            return Reply.error(406, "El bono ha caducado.");
        }
        Double amount = call.dbl("amount");
        double step = pass.get("step").getAsDouble();
        if (amount == null || amount <= 0 || !multipleOf(amount, step)) {
            return Reply.error(406, "El importe debe ser múltiplo de " + euros(step) + ".");
        }
        double balance = pass.get("balance").getAsDouble();
        double max = pass.get("maxMoney").getAsDouble();
        if (balance + amount > max + 1e-9) {
            return Reply.error(406, "Con esa recarga el bono superaría su saldo máximo de " + euros(max) + ".");
        }
        if (u.walletBalance + 1e-9 < amount) {
            return Reply.error(406, "Saldo insuficiente en el monedero.");
        }
        u.walletBalance = ServerState.money(u.walletBalance - amount);
        pass.addProperty("balance", ServerState.money(balance + amount));
        return Reply.success("Ha recargado " + euros(amount) + " en el bono " + pass.get("name").getAsString() + ".");
    }

    /** exchange…TitleFo {idPass}: the pass is given back and what is left of it goes to the wallet. */
    Reply exchange(Call call, UserAccount u, String passType) {
        JsonObject pass = u.pass(call.lng("idPass"));
        if (pass == null || !passType.equals(Passes.type(pass))) {
            return Reply.error(406, "El bono no existe.");
        }
        if (!pass.get("exchangeAllowed").getAsBoolean()) {
            return Reply.error(406, "Este bono no se puede canjear.");
        }
        double refund;
        switch (passType) {
            case "TripsPass":
                refund = pass.get("_price").getAsDouble() * pass.get("balance").getAsInt() / pass.get("initialTrips").getAsInt();
                break;
            case "SlideWindowPass":
                if (pass.has("_expires")) {
                    return Reply.error(406, "El abono ya se ha usado y no se puede canjear.");
                }
                refund = pass.get("_price").getAsDouble();
                break;
            default:
                refund = pass.get("balance").getAsDouble();
                break;
        }
        refund = ServerState.money(refund);
        u.passes.remove(pass);
        u.walletBalance = ServerState.money(u.walletBalance + refund);
        return Reply.success("Ha canjeado el bono " + pass.get("name").getAsString() + ". Se han abonado "
                + euros(refund) + " en su monedero.");
    }

    /** createVendingPaymentFo {idUserFo, sequenceNumber, securedCode}: a seeded code is used once. */
    Reply vending(Call call, UserAccount u) {
        JsonObject code = state.vendingCodes.get(String.valueOf(call.str("sequenceNumber")).trim());
        if (code == null || !code.get("securedCode").getAsString().equals(String.valueOf(call.str("securedCode")).trim())) {
            return Reply.error(406, "El código de recarga no es válido.");
        }
        if (code.get("used").getAsBoolean()) {
            return Reply.error(406, "El código de recarga ya se ha utilizado.");
        }
        code.addProperty("used", true);
        code.addProperty("usedBy", ServerState.key(u.email));
        double amount = code.get("amount").getAsDouble();
        u.walletBalance = ServerState.money(u.walletBalance + amount);
        JsonObject o = new JsonObject();
        o.addProperty("successMessage", "Se han añadido " + euros(amount) + " a su monedero.");
        o.addProperty("walletBalance", u.walletBalance);
        return Reply.json(200, o);
    }

    /** confirmPaymentOrderFo {idUserFo, quantity}: records an unpaid card order. */
    Reply confirmPaymentOrder(Call call, UserAccount u) {
        Double quantity = call.dbl("quantity");
        if (quantity == null || quantity <= 0 || quantity > 500) {
            return Reply.error(406, "El importe de la recarga no es válido.");
        }
        String orderId = state.nextOrderNumber();
        JsonObject order = new JsonObject();
        order.addProperty("email", ServerState.key(u.email));
        order.addProperty("quantity", ServerState.money(quantity));
        order.addProperty("paid", false);
        state.paymentOrders.put(orderId, order);
        String ok = state.base + "/ui/web/payment/ok?order=" + orderId;
        String ko = state.base + "/ui/web/payment/ko?order=" + orderId;
        String postData = "Ds_Merchant_Order=" + orderId
                + "&Ds_Merchant_Amount=" + Math.round(quantity * 100)
                + "&Ds_Merchant_UrlOK=" + URLEncoder.encode(ok, StandardCharsets.UTF_8)
                + "&Ds_Merchant_UrlKO=" + URLEncoder.encode(ko, StandardCharsets.UTF_8);
        JsonObject o = new JsonObject();
        o.addProperty("paymentSystemUrl", state.host + "/tpv/realizarPago");
        o.addProperty("paymentOrderPostData", postData);
        return Reply.json(200, o);
    }

    /** Test hook: the card gateway reports the order paid; only then does the wallet grow. */
    boolean markPaid(String orderId) {
        JsonObject order = state.paymentOrders.get(orderId);
        if (order == null || order.get("paid").getAsBoolean()) {
            return false;
        }
        order.addProperty("paid", true);
        UserAccount u = state.users.get(order.get("email").getAsString());
        u.walletBalance = ServerState.money(u.walletBalance + order.get("quantity").getAsDouble());
        return true;
    }
}
