/*
 * Part of the replacement back-end server (stubs/server), which stands in for the app's server that
 * can't be had. This file: the data downloads of a session (personal data, stats of pass types,
 * catalogue, advertisements, user image, lines/stops/max rates), built from the current state with
 * a 32-bit hash; 304 when the hash the app sends is still current.
 */
package net.calroza.metrobel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

import net.calroza.metrobel.stubserver.Http.Call;
import net.calroza.metrobel.stubserver.Http.Reply;

final class DownloadCalls {

    private static final long HOUR = 60L * 60 * 1000;

    private final ServerState state;

    DownloadCalls(ServerState state) {
        this.state = state;
    }

    /** 304 when the app already holds this document, else 200 with the document and its hash. */
    static Reply answer(Call call, JsonObject document) {
        int hash = ServerState.hash(document);
        Long sent = call.lng("hash");
        if (sent != null && sent == hash) {
            return Reply.notModified();
        }
        document.addProperty("hash", hash);
        return Reply.json(200, document);
    }

    Reply personalData(Call call, UserAccount u) {
        return answer(call, personalDocument(u));
    }

    /** The personal data document (data-json-formats §1); also what a test reads as the user's state. */
    JsonObject personalDocument(UserAccount u) {
        long now = System.currentTimeMillis();
        JsonObject d = new JsonObject();
        d.add("user", userWire(u));
        JsonArray passes = new JsonArray();
        for (JsonObject pass : u.passes) {
            Passes.refresh(pass, now);
            passes.add(ServerState.wire(pass));
        }
        d.add("passes", passes);
        d.add("receipts", ServerState.wireAll(u.receipts));
        JsonArray notifications = new JsonArray();
        u.notifications.forEach(n -> notifications.add(n.deepCopy()));
        d.add("notifications", notifications);
        JsonObject location = new JsonObject();
        location.addProperty("locationRequired", state.locationRequired);
        location.addProperty("minAccurateError", 50);
        location.addProperty("showMessage", state.locationShowMessage);
        location.addProperty("timeout", 30);
        location.addProperty("timeoutToNext", 60);
        location.addProperty("timeoutToRetry", 30);
        location.addProperty("timeoutToTravel", 300);
        d.add("locationConfiguration", location);
        JsonObject cancellation = new JsonObject();
        cancellation.addProperty("titsaPassCancellationWithVehicleQRTimeoutSeconds", 6000);
        cancellation.addProperty("degradedConnectionElapsedTimeMillis", 5000);
        cancellation.addProperty("antiFraudImageTitsaExpirationMinutes", 60);
        cancellation.addProperty("noConnectionTempReceiptTimeoutMillis", 2500);
        cancellation.addProperty("userCancellationExclusion", false);
        d.add("singlePassCancellationConfiguration", cancellation);
        d.add("statsUserNextTrip", JsonNull.INSTANCE);
        JsonArray points = new JsonArray();
        u.rewardPointsEntries.forEach(p -> points.add(p.deepCopy()));
        d.add("rewardPointsEntries", points);
        d.add("interurbanDriverQrLines", state.interurbanDriverQrLines.deepCopy());
        if (u.tadJwt != null) {
            JsonObject tad = new JsonObject();
            tad.addProperty("jwt", u.tadJwt);
            d.add("userTad", tad);
        }
        d.addProperty("webBridgeBaseUrl", state.host + "/webbridge");
        return d;
    }

    private JsonObject userWire(UserAccount u) {
        JsonObject o = new JsonObject();
        o.addProperty("idUser", u.idUser);
        o.addProperty("name", u.name);
        o.addProperty("surname", u.surname);
        o.addProperty("email", u.email);
        o.addProperty("mobileNumber", u.mobileNumber);
        o.addProperty("idNumber", u.idNumber);
        o.addProperty("walletBalance", ServerState.money(u.walletBalance));
        o.addProperty("birthdate", u.birthdate);
        JsonArray profiles = new JsonArray();
        for (Long idProfile : state.profiles.keySet()) {
            profiles.add(state.profileWire(idProfile, u));
        }
        o.add("profiles", profiles);
        long latest = state.lopd.get("id").getAsLong();
        boolean accepted = u.acceptedLopd == latest;
        o.addProperty("idLopd", String.valueOf(u.acceptedLopd));
        JsonObject lopd = new JsonObject();
        lopd.addProperty("id", latest);
        lopd.add("text", state.lopd.get("text"));
        lopd.add("avisoCambio", state.lopd.get("avisoCambio"));
        lopd.addProperty("isAcceptLastLopd", accepted);
        o.add("latestLopd", lopd);
        o.addProperty("isAcceptLastLopd", accepted);
        o.addProperty("deactivateUserMessage", u.deactivateUserMessage);
        return o;
    }

    /** downloadStatsPassTypes: the data the app uses for temporary receipts of TITSA check-ins. */
    Reply statsPassTypes(Call call, UserAccount u) {
        long today = Dates.startOfToday();
        JsonObject d = new JsonObject();
        JsonObject antifraud = new JsonObject();
        antifraud.addProperty("antifraudImageBase64", Images.solidPng("#43A047", 90));
        antifraud.addProperty("antifraudImageInvertedBase64", Images.solidPng("#BC1FB8", 90));
        JsonArray codes = new JsonArray();
        for (int h = 0; h < 48; h++) {
            JsonObject code = new JsonObject();
            code.addProperty("verificationCodeTitsa", verificationCode(today + h * HOUR));
            code.addProperty("validFrom", Dates.format(today + h * HOUR));
            code.addProperty("validTo", Dates.format(today + (h + 1) * HOUR));
            codes.add(code);
        }
        antifraud.add("verificationCodesTitsa", codes);
        d.add("statsAntifraud", antifraud);
        JsonArray stats = new JsonArray();
        Set<Long> types = new LinkedHashSet<>();
        u.passes.forEach(p -> types.add(p.get("idPassType").getAsLong()));
        for (Long idPassType : types) {
            JsonObject type = state.passTypes.get(idPassType);
            String rateCode = Passes.rateCode(type);
            JsonObject s = new JsonObject();
            JsonObject passType = new JsonObject();
            passType.addProperty("idPassType", idPassType);
            passType.add("typeCode", type.get("type"));
            s.add("passTypeDto", passType);
            s.addProperty("receiptQrMtsa", Images.solidPng("#1E88E5", 90));
            s.addProperty("receiptQrTitsa", Images.solidPng("#43A047", 90));
            JsonObject defaultRate = new JsonObject();
            defaultRate.addProperty("minAmount", Fares.flat(state, rateCode));
            defaultRate.addProperty("passTypeDefaultRateSource", "DEFAULT");
            defaultRate.addProperty("weight", 1);
            s.add("passTypeDefaultRateDto", defaultRate);
            JsonObject rate = new JsonObject();
            rate.addProperty("defaultPrice", Fares.flat(state, rateCode));
            rate.addProperty("idRate", 1);
            JsonArray vehicles = new JsonArray();
            for (JsonObject v : state.vehicles) {
                if (!"TITSA".equals(v.get("operator").getAsString())) {
                    continue;
                }
                JsonObject vehicle = new JsonObject();
                vehicle.add("qrCode", v.get("qrCode"));
                vehicle.add("vehicleSaeCode", v.get("vehicle"));
                JsonObject stat = new JsonObject();
                stat.add("lineNumber", v.get("line"));
                stat.addProperty("validFrom", Dates.format(today));
                stat.addProperty("validTo", Dates.format(today + 48 * HOUR));
                stat.addProperty("vehicleSource", "SAE");
                stat.addProperty("weight", 10);
                JsonArray vehicleStats = new JsonArray();
                vehicleStats.add(stat);
                vehicle.add("vehiclesStats", vehicleStats);
                vehicles.add(vehicle);
            }
            rate.add("allowedVehicles", vehicles);
            JsonArray rates = new JsonArray();
            rates.add(rate);
            s.add("statsRatesDto", rates);
            stats.add(s);
        }
        d.add("statsPassTypes", stats);
        Reply reply = answer(call, d);
        if (reply.code() == 200) {
            // Not part of the hash: the clock shift and the next temporary receipt number.
            Long mobileTime = call.lng("mobileDateTime");
            d.addProperty("gapMillis", mobileTime == null ? 0 : System.currentTimeMillis() - mobileTime);
            d.addProperty("transactionId", state.nextStatsTransactionId++);
            reply = Reply.json(200, d);
        }
        return reply;
    }

    /** The two-letter TITSA verification code of the hour holding the time. */
    static String verificationCode(long millis) {
        long hour = Math.floorDiv(millis, HOUR);
        return "" + (char) ('A' + Math.floorMod(hour * 7, 26)) + (char) ('A' + Math.floorMod(hour * 11 + 3, 26));
    }

    Reply catalog(Call call) {
        JsonObject d = new JsonObject();
        JsonArray featured = new JsonArray();
        for (JsonElement id : state.featured) {
            featured.add(purchasable(state.passTypes.get(id.getAsLong())));
        }
        d.add("featuredPurchasablePasses", featured);
        JsonArray categories = new JsonArray();
        for (JsonElement c : state.categories) {
            JsonObject category = c.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("name", category.get("name"));
            o.add("commercialDescription", category.get("commercialDescription"));
            o.add("color", category.get("color"));
            JsonArray passes = new JsonArray();
            category.getAsJsonArray("passes").forEach(id -> passes.add(purchasable(state.passTypes.get(id.getAsLong()))));
            o.add("purchasablePasses", passes);
            JsonArray pointPasses = new JsonArray();
            category.getAsJsonArray("passesWithRewardPoints").forEach(id -> pointPasses.add(purchasable(state.passTypes.get(id.getAsLong()))));
            o.add("purchasablePassesWithRewardPoints", pointPasses);
            categories.add(o);
        }
        d.add("purchasablePassCategories", categories);
        return answer(call, d);
    }

    /** A pass type as PurchasablePassConverter reads it (every key present). */
    private static JsonObject purchasable(JsonObject type) {
        JsonObject o = new JsonObject();
        o.add("idPassType", type.get("idPassType"));
        o.add("name", type.get("name"));
        o.add("commercialDescription", type.get("commercialDescription"));
        o.add("type", type.get("type"));
        for (String key : new String[]{"initialVariableMoney", "minMoney", "maxMoney", "step", "price"}) {
            o.add(key, type.has(key) ? type.get(key) : JsonNull.INSTANCE);
        }
        o.add("color", type.get("color"));
        o.addProperty("requiresCredentials", Passes.bool(type, "requiresCredentials"));
        o.addProperty("iconBase64", Images.solidPng(type.get("color").getAsString(), 48));
        o.add("priceType", type.get("priceType"));
        o.add("serviceFeeDtos", type.has("serviceFeeDtos") ? type.get("serviceFeeDtos").deepCopy() : new JsonArray());
        o.add("operator", type.get("operator"));
        for (String key : new String[]{"requirementCommercialDescription", "requirementUrlName", "requirementUrl"}) {
            if (type.has(key)) {
                o.add(key, type.get(key));
            }
        }
        return o;
    }

    Reply advertisements(Call call) {
        JsonObject d = new JsonObject();
        JsonArray ads = new JsonArray();
        for (JsonElement a : state.advertisements) {
            JsonObject ad = a.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("idAdvertisement", ad.get("idAdvertisement"));
            o.addProperty("imageBase64", Images.solidPng(ad.get("color").getAsString(), 120));
            o.add("url", ad.get("url"));
            o.add("weight", ad.get("weight"));
            ads.add(o);
        }
        d.add("advertisements", ads);
        return answer(call, d);
    }

    Reply userImage(Call call, UserAccount u) {
        JsonObject d = new JsonObject();
        d.addProperty("userImageBase64", Images.solidPng(u.imageColor, 96));
        return answer(call, d);
    }

    Reply linesStopsMaxRates(Call call) {
        JsonObject d = new JsonObject();
        d.add("maxRates", Fares.maxRates(state));
        return answer(call, d);
    }
}
