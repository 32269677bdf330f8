/*
 * Part of the replacement back-end server (stubs/server), which stands in for the app's server that
 * can't be had. This file: the whole in-memory state (catalogue, lines and rates, vehicles, codes,
 * users, sessions, links, orders), loaded fresh from the seed file stubserver/seed.json on the class
 * path, and the small helpers the handlers share.
 */
package net.calroza.metrobel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

final class ServerState {

    static final String SEED = "stubserver/seed.json";

    /** e.g. http://127.0.0.1:PORT */
    final String host;
    /** e.g. http://127.0.0.1:PORT/mobility-server, the app's server URL. */
    final String base;

    final JsonObject lopd;
    final Map<Long, JsonObject> profiles = new LinkedHashMap<>();
    final JsonObject defaultRates;
    final Map<Long, JsonObject> passTypes = new LinkedHashMap<>();
    final JsonArray featured;
    final JsonArray categories;
    final Map<String, JsonObject> lines = new LinkedHashMap<>();
    final JsonArray interurbanDriverQrLines;
    final List<JsonObject> vehicles = new ArrayList<>();
    final JsonArray advertisements;
    final Map<String, JsonObject> vendingCodes = new HashMap<>();

    final Map<String, UserAccount> users = new LinkedHashMap<>();
    /** Session codes demanded with demandNewAppSession: code to e-mail, and whether it is active. */
    final Map<String, String> sessionOwners = new HashMap<>();
    final Map<String, Boolean> sessionActive = new HashMap<>();
    /** Activation links: token to "account:<e-mail>" or "session:<code>". */
    final Map<String, String> linkTargets = new HashMap<>();
    final Map<String, String> lastLinks = new HashMap<>();
    /** Card top-up orders: id to {email, quantity, paid}. */
    final Map<String, JsonObject> paymentOrders = new LinkedHashMap<>();
    /** Price-check orders: id to {email, idPassType, line, direction, originStop, destinationStop, passPrice, committed}. */
    final Map<String, JsonObject> priceOrders = new HashMap<>();
    /** Last body received per operation (the last path segment). */
    final Map<String, JsonObject> lastRequests = new HashMap<>();
    /** The personal data's location configuration flags; off unless a run sets them. */
    boolean locationRequired;
    boolean locationShowMessage;

    private long nextUserId = 100;
    private long nextPassId = 1000;
    private long nextReceiptNumber = 40000001;
    private long nextUserProfileId = 500;
    private long nextOrderNumber = 1;
    long nextStatsTransactionId = 7000000;

    private ServerState(String host, JsonObject seed) {
        this.host = host;
        this.base = host + "/mobility-server";
        lopd = seed.getAsJsonObject("lopd");
        for (JsonElement e : seed.getAsJsonArray("profiles")) {
            profiles.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        defaultRates = seed.getAsJsonObject("defaultRates");
        for (JsonElement e : seed.getAsJsonArray("passTypes")) {
            passTypes.put(e.getAsJsonObject().get("idPassType").getAsLong(), e.getAsJsonObject());
        }
        featured = seed.getAsJsonArray("featuredPurchasablePasses");
        categories = seed.getAsJsonArray("categories");
        for (JsonElement e : seed.getAsJsonArray("lines")) {
            lines.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
        }
        interurbanDriverQrLines = seed.getAsJsonArray("interurbanDriverQrLines");
        for (JsonElement e : seed.getAsJsonArray("vehicles")) {
            vehicles.add(e.getAsJsonObject());
        }
        advertisements = seed.getAsJsonArray("advertisements");
        for (JsonElement e : seed.getAsJsonArray("vendingCodes")) {
            JsonObject code = e.getAsJsonObject().deepCopy();
            code.addProperty("used", false);
            vendingCodes.put(code.get("sequenceNumber").getAsString(), code);
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            loadUser(e.getAsJsonObject(), now);
        }
    }

    static ServerState load(String host) {
        try (InputStream in = ServerState.class.getClassLoader().getResourceAsStream(SEED)) {
            if (in == null) {
                throw new IllegalStateException("Seed data not found on the class path: " + SEED);
            }
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new ServerState(host, seed);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void loadUser(JsonObject s, long now) {
        UserAccount u = new UserAccount();
        u.idUser = s.get("idUser").getAsLong();
        nextUserId = Math.max(nextUserId, u.idUser + 1);
        u.email = s.get("email").getAsString();
        u.password = s.get("password").getAsString();
        u.name = s.get("name").getAsString();
        u.surname = s.get("surname").getAsString();
        u.idNumber = optString(s, "idNumber");
        u.idNumberType = optString(s, "idNumberType");
        u.mobileNumber = s.get("mobileNumber").getAsString();
        u.zipCode = optString(s, "zipCode");
        u.languageCode = optString(s, "languageCode");
        u.birthdate = optString(s, "birthdate");
        u.imageColor = s.get("imageColor").getAsString();
        u.walletBalance = s.get("walletBalance").getAsDouble();
        u.acceptedLopd = s.get("acceptedLopd").getAsLong();
        u.active = true;
        for (JsonElement p : s.getAsJsonArray("profiles")) {
            u.profiles.put(p.getAsLong(), nextUserProfileId());
        }
        for (JsonElement p : s.getAsJsonArray("passes")) {
            JsonObject seedPass = p.getAsJsonObject();
            JsonObject pass = Passes.create(this, passTypes.get(seedPass.get("idPassType").getAsLong()), now);
            pass.addProperty("idPass", seedPass.get("idPass").getAsLong());
            pass.add("balance", seedPass.get("balance"));
            nextPassId = Math.max(nextPassId, seedPass.get("idPass").getAsLong() + 1);
            u.passes.add(pass);
        }
        for (JsonElement n : s.getAsJsonArray("notifications")) {
            u.notifications.add(n.getAsJsonObject().deepCopy());
        }
        for (JsonElement r : s.getAsJsonArray("rewardPoints")) {
            addPoints(u, r.getAsJsonObject().get("description").getAsString(), r.getAsJsonObject().get("amount").getAsLong());
        }
        if (s.has("tad")) {
            JsonObject tad = s.getAsJsonObject("tad");
            u.tadJwt = TadCalls.jwt(u.email);
            u.tadInfo = tad.get("info").getAsString();
            for (JsonElement b : tad.getAsJsonArray("active")) {
                u.activeTadBookings.add(TadCalls.booking(b.getAsJsonObject(), now, "ACTIVE"));
            }
            for (JsonElement b : tad.getAsJsonArray("history")) {
                u.historyTadBookings.add(TadCalls.booking(b.getAsJsonObject(), now, b.getAsJsonObject().get("state").getAsString()));
            }
        }
        users.put(key(u.email), u);
    }

    static String optString(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    UserAccount user(String email) {
        return users.get(key(email));
    }

    long nextUserId() {
        return nextUserId++;
    }

    long nextPassId() {
        return nextPassId++;
    }

    String nextReceiptCode() {
        return String.valueOf(nextReceiptNumber++);
    }

    long nextUserProfileId() {
        return nextUserProfileId++;
    }

    String nextOrderNumber() {
        return String.format("%012d", nextOrderNumber++);
    }

    /** A link the server "e-mails"; printed, kept as the e-mail's last link and opened with a GET. */
    String newLink(String email, String kind, String target) {
        String token = java.util.UUID.randomUUID().toString();
        linkTargets.put(token, target);
        String link = base + "/ui/web/" + kind + "/activate?token=" + token;
        lastLinks.put(key(email), link);
        System.out.println("[servidor sustituto] Correo a " + email + ": abra este enlace para continuar: " + link);
        return link;
    }

    /** Adds a reward points entry (negative amount = debit) and returns the new balance. */
    long addPoints(UserAccount u, String description, long amount) {
        long balance = u.rewardPoints() + amount;
        JsonObject entry = new JsonObject();
        entry.addProperty("description", description);
        entry.addProperty("creationDate", Dates.format(System.currentTimeMillis()));
        entry.addProperty("amount", Math.abs(amount));
        entry.addProperty("actualBalance", balance);
        entry.addProperty("credit", amount >= 0);
        entry.addProperty("debit", amount < 0);
        u.rewardPointsEntries.add(0, entry);
        return balance;
    }

    /** The profile as the app reads it (ProfileConverter), marked for this user. */
    JsonObject profileWire(long idProfile, UserAccount u) {
        JsonObject p = profiles.get(idProfile);
        JsonObject o = new JsonObject();
        o.addProperty("id", idProfile);
        Long link = u == null ? null : u.profiles.get(idProfile);
        o.addProperty("idUserFoProfile", link == null ? 0 : link);
        o.add("code", p.get("code"));
        o.add("description", p.get("description"));
        o.add("accreditingDocument", p.get("accreditingDocument"));
        o.addProperty("profileBelongsPassHolder", link != null);
        return o;
    }

    JsonObject profileByCode(String code) {
        for (JsonObject p : profiles.values()) {
            if (p.get("code").getAsString().equals(code)) {
                return p;
            }
        }
        return null;
    }

    /** A copy without the keys only the server uses (those starting with '_'); nulls are kept. */
    static JsonObject wire(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                copy.add(e.getKey(), e.getValue() == null ? JsonNull.INSTANCE : e.getValue().deepCopy());
            }
        }
        return copy;
    }

    /** The wire copies of a list, in its order. */
    static JsonArray wireAll(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(o -> array.add(wire(o)));
        return array;
    }

    /** The document hash: 32 bits, as the app reads it with getInt. */
    static int hash(JsonElement document) {
        return document.toString().hashCode();
    }

    static double money(double value) {
        return Math.round(value * 100.0) / 100.0;
    }
}
