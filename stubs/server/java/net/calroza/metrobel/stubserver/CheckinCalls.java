/*
 * Part of the replacement back-end server (stubs/server), which stands in for the app's server that
 * can't be had. This file: check-in (singlePassCancellationFo) and check-out (singleCheckoutFo,
 * singleCheckoutExpressFo). A check-in validates the pass and the QR, charges the fare from the
 * rates (or a trip, or starts a 30-day window), and creates the receipt with its QR image. The app
 * resends a request until it gets an answer, so a repeated transactionId gets the same answer.
 */
package net.calroza.metrobel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

import net.calroza.metrobel.stubserver.Http.Call;
import net.calroza.metrobel.stubserver.Http.Reply;

final class CheckinCalls {

    private static final long MINUTE = 60L * 1000;

    private final ServerState state;

    CheckinCalls(ServerState state) {
        this.state = state;
    }

    /** A 406 the app reads as a refused check-in (isNotEnoughBalanceError and its data are required keys). */
    private static Reply refuse(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorMessage", message);
        o.addProperty("isNotEnoughBalanceError", false);
        o.addProperty("notEnoughBalanceErrorData", "");
        return Reply.json(406, o);
    }

    /** Not enough balance to the end of the line: the app then asks for the destination stop. */
    private static Reply notEnoughToLineEnd(String line, String direction, String stop) {
        JsonObject data = new JsonObject();
        data.addProperty("line", line);
        data.addProperty("direction", direction);
        data.addProperty("stop", stop);
        JsonObject o = new JsonObject();
        o.addProperty("errorMessage", "No tiene saldo suficiente para viajar hasta el final de la línea. Elija la parada de destino.");
        o.addProperty("isNotEnoughBalanceError", true);
        o.addProperty("notEnoughBalanceErrorData", data.toString());
        return Reply.json(406, o);
    }

    Reply checkin(Call call, UserAccount u) {
        String transactionId = call.str("transactionId");
        if (transactionId != null && u.checkinReplies.containsKey(transactionId)) {
            return u.checkinReplies.get(transactionId);
        }
        Reply reply = doCheckin(call, u, transactionId);
        if (transactionId != null) {
            u.checkinReplies.put(transactionId, reply);
        }
        return reply;
    }

    private JsonObject vehicleBy(String key, String value) {
        for (JsonObject v : state.vehicles) {
            if (v.get(key).getAsString().equals(value)) {
                return v;
            }
        }
        return null;
    }

    private Reply doCheckin(Call call, UserAccount u, String transactionId) {
        long now = System.currentTimeMillis();
        JsonObject pass = u.pass(call.lng("idPass"));
        if (pass == null) {
            return refuse("El bono no existe.");
        }
        String qr = call.str("qrCode");
        if (qr == null) {
            return refuse("Falta el código QR.");
        }
        String kind;
        String line = null;
        String direction = null;
        String stop = null;
        String vehicleCode = "-";
        JsonObject booking = null;
        if (qr.matches("T6[0-9]{8}")) {
            kind = "PROFILE";
        } else if (qr.length() == 185 && call.str("tadBookingReference") != null) {
            kind = "TAD";
            for (JsonObject b : u.activeTadBookings) {
                if (b.get("bookingReference").getAsString().equals(call.str("tadBookingReference"))) {
                    booking = b;
                }
            }
            if (booking == null) {
                return refuse("No tiene ninguna reserva activa con la referencia " + call.str("tadBookingReference") + ".");
            }
            vehicleCode = call.str("tadLicense") == null ? "-" : call.str("tadLicense").replaceFirst("^0+", "");
        } else if (qr.length() == 10 && qr.startsWith("mtsa")) {
            kind = "MTSA";
        } else if (qr.matches("T[0-9]{9}")) {
            kind = "TITSA";
        } else {
            return refuse("El código QR no es válido.");
        }
        boolean rich = "TITSA".equals(kind) && !(qr.charAt(1) == '0' && "0000".equals(qr.substring(2, 6)));
        if (rich) {
            // A driver's QR: line in characters 2-5, vehicle in 6-9.
            line = qr.substring(2, 6);
            if (!state.lines.containsKey(line)) {
                return refuse("El código QR no corresponde a ninguna línea.");
            }
            vehicleCode = qr.substring(6);
            JsonObject v = vehicleBy("vehicle", vehicleCode);
            direction = "1";
            if (v != null && v.get("line").getAsString().equals(line)) {
                direction = v.get("direction").getAsString();
                stop = v.get("stop").getAsString();
            }
        } else if ("MTSA".equals(kind) || "TITSA".equals(kind)) {
            JsonObject v = vehicleBy("qrCode", qr);
            if (v == null) {
                return refuse("El código QR no corresponde a ningún vehículo.");
            }
            line = v.get("line").getAsString();
            direction = v.get("direction").getAsString();
            stop = v.get("stop").getAsString();
            vehicleCode = v.get("vehicle").getAsString();
        }
        String operator = "PROFILE".equals(kind) || "TAD".equals(kind) ? "VIAMOVIL" : kind;
        String passOperator = pass.get("operator").getAsString();
        if (!"VIAMOVIL".equals(passOperator) && !passOperator.equals(operator)) {
            return refuse("MTSA".equals(passOperator) ? "Este bono solo es válido en el tranvía." : "Este bono solo es válido en guagua.");
        }
        if ("TAD".equals(kind) && !"VIAMOVIL".equals(passOperator)) {
            return refuse("Este bono no es válido en el transporte a la demanda.");
        }
        if (Passes.expired(pass, now)) {
            return refuse("El bono ha caducado.");
        }
        if (!pass.get("travelAllowed").getAsBoolean()) {
            return refuse("Este bono no permite viajar.");
        }
        JsonArray constraints = pass.getAsJsonArray("profileConstraints");
        boolean profileHeld = constraints.size() == 0;
        for (JsonElement p : constraints) {
            profileHeld |= u.profiles.containsKey(p.getAsJsonObject().get("id").getAsLong());
        }
        if (!profileHeld || ("PROFILE".equals(kind) && u.profiles.isEmpty())) {
            return refuse("Este viaje requiere un perfil acreditado que no tiene.");
        }
        // Stops chosen in the app (origin selection, destination selection) come in the request.
        if (call.str("line") != null) {
            line = call.str("line");
            direction = call.str("direction");
            stop = call.str("originStop");
        }
        String destination = call.str("destinationStop");
        boolean originDestinationPass = !pass.get("line").isJsonNull();
        if (originDestinationPass) {
            String passLine = pass.get("line").getAsString();
            JsonArray alternatives = pass.getAsJsonArray("lineAcceptedAlternatives");
            if (line == null || !(line.equals(passLine) || alternatives.contains(new com.google.gson.JsonPrimitive("7" + line.substring(1))))) {
                return refuse("Este billete solo es válido en la línea " + passLine + ".");
            }
            line = passLine;
            direction = pass.get("direction").getAsString();
            stop = pass.get("originStop").getAsString();
            destination = pass.get("destinationStop").getAsString();
        }

        String type = Passes.type(pass);
        BigDecimal fare = BigDecimal.ZERO;
        if (Passes.isMoney(pass)) {
            String rateCode = Passes.rateCode(pass);
            if (booking != null) {
                fare = booking.get("_price").getAsBigDecimal().multiply(BigDecimal.valueOf(booking.get("numPassengers").getAsInt()));
            } else if (line == null || stop == null) {
                fare = Fares.flat(state, rateCode);
            } else {
                fare = Fares.fare(state, line, direction, stop, destination, rateCode);
                if (fare == null) {
                    return refuse("La parada de origen o de destino no es válida.");
                }
            }
            BigDecimal balance = pass.get("balance").getAsBigDecimal();
            if (balance.compareTo(fare) < 0) {
                if (booking == null && line != null && stop != null && destination == null) {
                    return notEnoughToLineEnd(line, direction, stop);
                }
                return refuse("No tiene saldo suficiente en el bono.");
            }
            pass.addProperty("balance", ServerState.money(balance.subtract(fare).doubleValue()));
        } else if ("TripsPass".equals(type)) {
            int trips = pass.get("balance").getAsInt();
            if (trips < 1) {
                return refuse("El bono no tiene viajes disponibles.");
            }
            pass.addProperty("balance", trips - 1);
        } else if (!pass.has("_expires")) {
            // A sliding-window pass starts its window at the first check-in.
            long expires = now + pass.get("_windowDays").getAsLong() * Passes.DAY;
            pass.addProperty("_expires", expires);
            pass.addProperty("expiresFormatted", Dates.format(expires));
        }
        pass.addProperty("_validations", pass.get("_validations").getAsInt() + 1);

        Long mobileTime = call.lng("mobileCancellationTime");
        long time = mobileTime == null ? now : mobileTime;
        String code = state.nextReceiptCode();
        JsonObject r = new JsonObject();
        r.addProperty("type", type.replace("Pass", "Receipt"));
        r.addProperty("code", code);
        r.addProperty("stop", stop != null ? stop : booking != null ? booking.get("originAddress").getAsString() : "");
        r.addProperty("cancellationTimeFormatted", Dates.format(time));
        r.add("passName", pass.get("name"));
        r.addProperty("titsaOperator", "TITSA".equals(operator));
        r.addProperty("direction", direction == null ? 0 : Integer.parseInt(direction));
        r.addProperty("line", line != null ? line : booking != null ? "TAD" : "");
        r.addProperty("operator", operator);
        r.addProperty("vehicle", vehicleCode);
        r.addProperty("transfer", false);
        r.add("transferFromLineNumber", JsonNull.INSTANCE);
        r.add("alertVehicleDriver", pass.get("alertVehicleDriver"));
        boolean checkoutRequired = pass.getAsJsonArray("requiredCheckoutOperators").contains(new com.google.gson.JsonPrimitive(operator));
        r.addProperty("checkoutStatus", checkoutRequired ? "PENDING" : "NOT_REQUIRED");
        r.addProperty("checkoutGapMillis", 0);
        if (checkoutRequired) {
            int timeout = pass.get("checkoutOfflineTimeoutMinutes").getAsInt();
            long until = time + (timeout > 0 ? timeout : 120) * MINUTE;
            r.addProperty("checkoutFrom", Dates.format(time + pass.get("checkoutDelaySeconds").getAsInt() * 1000L));
            r.addProperty("checkoutUntil", Dates.format(until));
            r.addProperty("_checkoutUntil", until);
        }
        r.addProperty("receiptQrImageBase64", Images.qrPng("RECIBO:" + code + ";VALIDACION:" + Dates.format(time)));
        if ("TITSA".equals(operator)) {
            r.addProperty("currentAntifraudImageBase64", Images.solidPng("#43A047", 90));
            r.addProperty("currentAntifraudImageInvertedBase64", Images.solidPng("#BC1FB8", 90));
            JsonObject titsa = new JsonObject();
            titsa.addProperty("antifraudImageExpirationDateFormatted", Dates.format(time + 60 * MINUTE));
            titsa.add("requiresCredentials", pass.get("requiresCredentials"));
            titsa.addProperty("verificationCode", DownloadCalls.verificationCode(time));
            if (stop != null) {
                titsa.addProperty("originStop", stop);
            }
            if (destination != null) {
                titsa.addProperty("destinationStop", destination);
            }
            titsa.addProperty("originStopManualSelection", call.str("originStop") != null);
            titsa.addProperty("destinationStopManualSelection", call.str("destinationStop") != null);
            titsa.addProperty("isOriginDestination", originDestinationPass);
            titsa.addProperty("hasVerificationStopWarning", false);
            r.add("receiptTitsa", titsa);
        } else {
            r.add("receiptTitsa", JsonNull.INSTANCE);
        }
        r.addProperty("tempReceipt", false);
        r.addProperty("tadOperator", booking != null);
        r.addProperty("transactionId", transactionId == null ? "-" : transactionId);
        r.addProperty("verifiedProfile", "PROFILE".equals(kind) || pass.get("verifiedProfile").getAsBoolean());
        if (Passes.isMoney(pass)) {
            r.addProperty("ratePrice", ServerState.money(fare.doubleValue()));
            r.addProperty("totalAmount", ServerState.money(fare.doubleValue()));
        } else if ("TripsPass".equals(type)) {
            r.addProperty("ratePrice", 1);
            r.addProperty("totalAmount", 1);
        }
        r.add("_idPass", pass.get("idPass"));
        u.receipts.add(0, r);
        if (booking != null) {
            u.activeTadBookings.remove(booking);
            TadCalls.setState(booking, "DONE");
            u.historyTadBookings.add(0, booking);
        }

        JsonObject o = new JsonObject();
        o.addProperty("successMessage", "Validación realizada. Buen viaje.");
        o.add("receipt", ServerState.wire(r));
        o.add("passUpdate", Passes.update(pass));
        return Reply.json(200, o);
    }

    /** singleCheckoutFo {receiptNumber, checkoutQrCode, mobileCheckoutTime, location…} */
    Reply checkout(Call call, UserAccount u) {
        return complete(call, receiptBy(u, "code", call.str("receiptNumber")));
    }

    /** singleCheckoutExpressFo {transactionId, checkoutQrCode, mobileCheckoutTime, location…} */
    Reply checkoutExpress(Call call, UserAccount u) {
        return complete(call, receiptBy(u, "transactionId", call.str("transactionId")));
    }

    private static JsonObject receiptBy(UserAccount u, String key, String value) {
        for (JsonObject r : u.receipts) {
            if (r.get(key).getAsString().equals(value)) {
                return r;
            }
        }
        return null;
    }

    private static Reply complete(Call call, JsonObject receipt) {
        if (receipt == null) {
            return Reply.error(406, "No se ha encontrado el recibo del viaje.");
        }
        String qr = String.valueOf(call.str("checkoutQrCode"));
        if (!qr.equals("T500000000") && !qr.matches("T5[0-9]{34}")) {
            return Reply.error(406, "El código QR de salida no es válido.");
        }
        String status = receipt.get("checkoutStatus").getAsString();
        if ("COMPLETED".equals(status)) {
            return Reply.success("Salida registrada. Gracias por viajar con nosotros.");
        }
        if ("NOT_REQUIRED".equals(status)) {
            return Reply.error(406, "Este viaje no necesita registrar la salida.");
        }
        if ("EXPIRED".equals(status) || System.currentTimeMillis() > receipt.get("_checkoutUntil").getAsLong()) {
            receipt.addProperty("checkoutStatus", "EXPIRED");
            return Reply.error(406, "El plazo para registrar la salida ha vencido.");
        }
        receipt.addProperty("checkoutStatus", "COMPLETED");
        receipt.add("_checkoutRequest", call.body().deepCopy());
        return Reply.success("Salida registrada. Gracias por viajar con nosotros.");
    }
}
