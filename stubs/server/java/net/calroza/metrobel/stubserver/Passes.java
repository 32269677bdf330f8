/*
 * Part of the replacement back-end server (stubs/server), which stands in for the app's server that
 * can't be had. This file: passes as the app reads them (PassConverter and its subclasses), made
 * from a pass type of the catalogue, kept current, and the passUpdate a check-in answers with.
 */
package net.calroza.metrobel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

final class Passes {

    static final long DAY = 24L * 60 * 60 * 1000;

    private Passes() {
    }

    /** A new pass of the given type, bought now (a fresh idPass, balances at their initial values). */
    static JsonObject create(ServerState state, JsonObject type, long now) {
        JsonObject p = new JsonObject();
        p.addProperty("idPass", state.nextPassId());
        p.add("idPassType", type.get("idPassType"));
        p.add("name", type.get("name"));
        p.add("commercialDescription", type.get("commercialDescription"));
        String kind = type.get("type").getAsString();
        p.addProperty("type", kind);
        p.add("color", type.get("color"));
        p.addProperty("iconBase64", Images.solidPng(type.get("color").getAsString(), 48));
        p.addProperty("requiresCredentials", bool(type, "requiresCredentials"));
        p.addProperty("currentPass", true);
        JsonArray constraints = new JsonArray();
        if (type.has("profileConstraints")) {
            for (JsonElement code : type.getAsJsonArray("profileConstraints")) {
                JsonObject profile = state.profileByCode(code.getAsString());
                constraints.add(state.profileWire(profile.get("id").getAsLong(), null));
            }
        }
        p.add("profileConstraints", constraints);
        p.addProperty("travelAllowed", true);
        p.add("linesAllowOfflineCancellation", new JsonArray());
        p.add("lineAcceptedAlternatives", new JsonArray());
        p.addProperty("exchangeAllowed", bool(type, "exchangeAllowed"));
        p.add("operator", type.get("operator"));
        p.add("requiredCheckoutOperators", type.has("requiredCheckoutOperators")
                ? type.get("requiredCheckoutOperators").deepCopy() : new JsonArray());
        p.addProperty("checkoutDefaultTransferTimeMinutes", integer(type, "checkoutDefaultTransferTimeMinutes"));
        p.addProperty("checkoutDelaySeconds", integer(type, "checkoutDelaySeconds"));
        p.addProperty("checkoutOfflineTimeoutMinutes", integer(type, "checkoutOfflineTimeoutMinutes"));
        p.addProperty("verifiedProfile", false);
        p.addProperty("alertVehicleDriver", false);
        long expiration = now + type.get("validityDays").getAsLong() * DAY;
        p.addProperty("expirationFormatted", Dates.format(expiration));
        p.add("expiresFormatted", JsonNull.INSTANCE);
        p.add("topTimeForTransferFormatted", JsonNull.INSTANCE);
        p.add("line", JsonNull.INSTANCE);
        p.add("direction", JsonNull.INSTANCE);
        p.add("originStop", JsonNull.INSTANCE);
        p.add("destinationStop", JsonNull.INSTANCE);
        p.addProperty("_expiration", expiration);
        p.addProperty("_validations", 0);
        double price = type.has("price") ? type.get("price").getAsDouble() : 0.0;
        p.addProperty("_price", price);
        switch (kind) {
            case "MoneyPass":
                p.addProperty("initialMoney", price);
                p.addProperty("balance", price);
                p.add("rateCode", type.get("rateCode"));
                break;
            case "RechargeableMoneyPass":
                p.add("initialVariableMoney", type.get("initialVariableMoney"));
                p.add("minMoney", type.get("minMoney"));
                p.add("maxMoney", type.get("maxMoney"));
                p.add("step", type.get("step"));
                p.add("balance", type.get("initialVariableMoney"));
                p.add("rateCode", type.get("rateCode"));
                break;
            case "TripsPass":
                int trips = type.has("initialTrips") ? type.get("initialTrips").getAsInt() : 1;
                p.addProperty("initialTrips", trips);
                p.addProperty("balance", trips);
                break;
            default:
                p.add("_windowDays", type.get("windowDays"));
                break;
        }
        return p;
    }

    static boolean isMoney(JsonObject pass) {
        String type = type(pass);
        return "MoneyPass".equals(type) || "RechargeableMoneyPass".equals(type);
    }

    static String type(JsonObject pass) {
        return pass.get("type").getAsString();
    }

    static String rateCode(JsonObject pass) {
        JsonElement rate = pass.get("rateCode");
        return rate == null || rate.isJsonNull() ? "GENERAL" : rate.getAsString();
    }

    static boolean expired(JsonObject pass, long now) {
        if (pass.get("_expiration").getAsLong() < now) {
            return true;
        }
        return pass.has("_expires") && pass.get("_expires").getAsLong() < now;
    }

    /** Whether the pass can still be used: not expired, and with balance or trips left. */
    static boolean usable(JsonObject pass, long now) {
        if (expired(pass, now)) {
            return false;
        }
        if ("SlideWindowPass".equals(type(pass))) {
            return true;
        }
        return pass.get("balance").getAsDouble() > 0;
    }

    /** Brings the derived fields up to date before the pass is sent. */
    static void refresh(JsonObject pass, long now) {
        pass.addProperty("currentPass", usable(pass, now));
        int validations = pass.get("_validations").getAsInt();
        if (validations > 0) {
            pass.addProperty("cancellationsMade", "Validaciones realizadas:" + validations);
        }
    }

    /** The passUpdate of a check-in answer (CancellationRequestSenderImpl.getPassResponse). */
    static JsonObject update(JsonObject pass) {
        JsonObject u = new JsonObject();
        u.add("type", pass.get("type"));
        u.add("idPass", pass.get("idPass"));
        if ("SlideWindowPass".equals(type(pass))) {
            u.add("expiresFormatted", pass.get("expiresFormatted"));
        } else {
            u.add("balance", pass.get("balance"));
        }
        return u;
    }

    static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static int integer(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }
}
