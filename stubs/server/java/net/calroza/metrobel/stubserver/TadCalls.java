/*
 * Part of the replacement back-end server (stubs/server), which stands in for the app's server that
 * can't be had. This file: the on-demand transport (TAD) bookings of a TAD user: listing them with a
 * hash (304 when current), cancelling an active one, and the user's TAD token.
 */
package net.calroza.metrobel.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import net.calroza.metrobel.stubserver.Http.Call;
import net.calroza.metrobel.stubserver.Http.Reply;

final class TadCalls {

    /** A booking as TadBookingConverter reads it, from a seed entry; the price stays on the server. */
    static JsonObject booking(JsonObject seed, long now, String bookingState) {
        JsonObject b = new JsonObject();
        JsonObject identifier = new JsonObject();
        identifier.addProperty("paramName", "idReserva");
        identifier.add("paramValue", seed.get("idReserva"));
        b.add("tadBookingIdentifier", identifier);
        b.add("bookingReference", seed.get("bookingReference"));
        b.addProperty("bookingDate", Dates.day(now + seed.get("dayOffset").getAsLong() * Passes.DAY));
        b.add("bookingTimeIn", seed.get("bookingTimeIn"));
        b.add("bookingTimeOut", seed.get("bookingTimeOut"));
        b.add("originAddress", seed.get("originAddress"));
        b.add("destinationAddress", seed.get("destinationAddress"));
        b.add("numPassengers", seed.get("numPassengers"));
        b.addProperty("rated", false);
        b.add("ratings", new JsonObject());
        b.add("_price", seed.get("price"));
        setState(b, bookingState);
        if (seed.has("ratings")) {
            // A trip the user has already rated: its ratings show, and it is no longer pending.
            b.addProperty("rated", true);
            b.add("ratings", seed.get("ratings"));
            b.addProperty("pendingRating", false);
        }
        return b;
    }

    /** ACTIVE, CANCELLED or DONE; the label styles name the app's color/ and drawable/label_border_ resources. */
    static void setState(JsonObject booking, String bookingState) {
        JsonObject label = new JsonObject();
        switch (bookingState) {
            case "CANCELLED":
                label.addProperty("label", "Cancelada");
                label.addProperty("style", "grey");
                break;
            case "DONE":
                label.addProperty("label", "Realizada");
                label.addProperty("style", "blue");
                break;
            default:
                label.addProperty("label", "Confirmada");
                label.addProperty("style", "green");
                break;
        }
        label.addProperty("show", true);
        booking.add("tadBookingStateLabel", label);
        booking.addProperty("pendingRating", "DONE".equals(bookingState));
    }

    /** A JWT-shaped token (HS256 header, subject and issue time, random signature) for the web bridge. */
    static String jwt(String email) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String header = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = b64.encodeToString(("{\"sub\":\"" + email + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}")
                .getBytes(StandardCharsets.UTF_8));
        byte[] signature = new byte[32];
        new SecureRandom().nextBytes(signature);
        return header + "." + payload + "." + b64.encodeToString(signature);
    }

    /** downloadTadBookings {hash} */
    Reply download(Call call, UserAccount u) {
        if (u.tadJwt == null) {
            return Reply.error(400, "Su cuenta no tiene acceso al transporte a la demanda.");
        }
        JsonObject bookings = new JsonObject();
        bookings.addProperty("info", u.tadInfo);
        bookings.add("activeTadBookings", ServerState.wireAll(u.activeTadBookings));
        bookings.add("historyTadBookings", ServerState.wireAll(u.historyTadBookings));
        Reply answer = DownloadCalls.answer(call, bookings);
        if (answer.code() != 200) {
            return answer;
        }
        JsonObject o = new JsonObject();
        o.add("tadBookings", bookings);
        return Reply.json(200, o);
    }

    /** cancelTadBooking {bookingReference} */
    Reply cancel(Call call, UserAccount u) {
        String reference = call.str("bookingReference");
        if (cancel(u, reference)) {
            return Reply.success("Reserva " + reference + " cancelada.");
        }
        return Reply.error(400, "No tiene ninguna reserva activa con la referencia " + reference + ".");
    }

    /** Moves the active booking to the history as cancelled; false when no active booking has the reference. */
    static boolean cancel(UserAccount u, String reference) {
        for (JsonObject b : u.activeTadBookings) {
            if (b.get("bookingReference").getAsString().equals(reference)) {
                u.activeTadBookings.remove(b);
                setState(b, "CANCELLED");
                u.historyTadBookings.add(0, b);
                return true;
            }
        }
        return false;
    }
}
