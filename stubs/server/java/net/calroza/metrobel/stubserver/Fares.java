/*
 * Part of the replacement back-end server (stubs/server), which stands in for the app's server that
 * can't be had. This file: lines, stops and rates. Each stop of a line direction carries, per rate
 * code, the fare from that stop to the end of the line (the "lastStop...Rate" the app reads); a trip
 * from A to B costs rate(A) - rate(B), never less than the line's cheapest fare.
 */
package net.calroza.metrobel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map.Entry;

final class Fares {

    private static final String[] RATE_KEYS = {"lastStopCashRate", "lastStopMoneyPassRate", "lastStopUniversityRate", "lastStopElderlyRate"};

    private Fares() {
    }

    /** Seed stop rows are [name, code, cash, general, university, elderly]. */
    private static int rateColumn(String rateCode) {
        switch (rateCode) {
            case "CASH": return 2;
            case "UNIVERSITY": return 4;
            case "ELDERLY": return 5;
            default: return 3;
        }
    }

    static JsonArray stops(ServerState state, String line, String direction) {
        JsonObject l = line == null ? null : state.lines.get(line);
        if (l == null || direction == null) {
            return null;
        }
        JsonElement stops = l.getAsJsonObject("directions").get(direction);
        return stops == null ? null : stops.getAsJsonArray();
    }

    static int indexOf(JsonArray stops, String stop) {
        for (int i = 0; stops != null && i < stops.size(); i++) {
            if (stops.get(i).getAsJsonArray().get(1).getAsString().equals(stop)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The fare from origin to destination (or to the end of the line when destination is null), or
     * null when the stops are not a trip of that line and direction.
     */
    static BigDecimal fare(ServerState state, String line, String direction, String origin, String destination, String rateCode) {
        JsonArray stops = stops(state, line, direction);
        int from = indexOf(stops, origin);
        if (from < 0 || from == stops.size() - 1) {
            return null;
        }
        int column = rateColumn(rateCode);
        BigDecimal fromRate = stops.get(from).getAsJsonArray().get(column).getAsBigDecimal();
        if (destination == null) {
            return fromRate;
        }
        int to = indexOf(stops, destination);
        if (to <= from) {
            return null;
        }
        BigDecimal cheapest = fromRate;
        for (JsonElement stop : stops) {
            BigDecimal rate = stop.getAsJsonArray().get(column).getAsBigDecimal();
            if (rate.signum() > 0 && rate.compareTo(cheapest) < 0) {
                cheapest = rate;
            }
        }
        BigDecimal fare = fromRate.subtract(stops.get(to).getAsJsonArray().get(column).getAsBigDecimal());
        return fare.max(cheapest);
    }

    /** The fare where no line is known (profile verification codes). */
    static BigDecimal flat(ServerState state, String rateCode) {
        return state.defaultRates.get(rateCode).getAsBigDecimal();
    }

    /** The maxRates document of downloadLinesStopsMaxRates (LinesStopsMaxRatesConverter). */
    static JsonObject maxRates(ServerState state) {
        JsonObject maxRates = new JsonObject();
        for (JsonObject line : state.lines.values()) {
            JsonObject l = new JsonObject();
            l.add("code", line.get("code"));
            l.add("name", line.get("name"));
            JsonObject directions = new JsonObject();
            for (Entry<String, JsonElement> d : line.getAsJsonObject("directions").entrySet()) {
                JsonArray stops = new JsonArray();
                int order = 1;
                for (JsonElement row : d.getValue().getAsJsonArray()) {
                    JsonArray r = row.getAsJsonArray();
                    JsonObject stop = new JsonObject();
                    stop.add("stopName", r.get(0));
                    stop.addProperty("stopOrder", order++);
                    stop.add("originStop", r.get(1));
                    for (int i = 0; i < RATE_KEYS.length; i++) {
                        stop.addProperty(RATE_KEYS[i], r.get(i + 2).getAsString());
                    }
                    stops.add(stop);
                }
                directions.add(d.getKey(), stops);
            }
            l.add("directions", directions);
            maxRates.add(line.get("code").getAsString(), l);
        }
        return maxRates;
    }
}
