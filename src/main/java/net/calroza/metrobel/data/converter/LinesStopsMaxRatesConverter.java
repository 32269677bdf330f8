/*
 * Builds the fare table of lines, directions and stops from one nested JSON object. Top-level keys
 * are line keys. Each line holds a code, a name and a directions object whose keys map to arrays
 * of stops. Each stop carries its name, order, origin stop and four last-stop rates. convert walks
 * the line keys, buildLine walks the directions, buildDirectionsStops walks the stops and
 * buildStop makes one StopMaxRates. The line key and direction key are passed all the way down, so
 * every stop records its own line and direction.
 */
package net.calroza.metrobel.data.converter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.calroza.metrobel.model.LinesMaxRates;
import net.calroza.metrobel.model.LinesStopsMaxRates;
import net.calroza.metrobel.model.StopMaxRates;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinesStopsMaxRatesConverter {

    private static LinesStopsMaxRatesConverter instance;

    public static LinesStopsMaxRatesConverter instance() {
        if (instance == null) {
            instance = new LinesStopsMaxRatesConverter();
        }
        return instance;
    }

    public LinesStopsMaxRates convert(JSONObject linesStopsMaxRatesJson) throws JSONException {
        // HashMap keeps no order, so the line order of the JSON is not kept in the result; the
        // same holds for directions in buildLine.
        Map<String, LinesMaxRates> lines = new HashMap<>();
        Iterator<String> iterator = linesStopsMaxRatesJson.keys();
        while (iterator.hasNext()) {
            String lineKey = iterator.next();
            lines.put(lineKey, buildLine(lineKey, linesStopsMaxRatesJson.getJSONObject(lineKey)));
        }
        return new LinesStopsMaxRates(lines);
    }

    private LinesMaxRates buildLine(String lineKey, JSONObject lineJson) throws JSONException {
        String lineCode = lineJson.getString("code");
        String lineName = lineJson.getString("name");
        JSONObject directionsJson = lineJson.getJSONObject("directions");
        Iterator<String> iterator = directionsJson.keys();
        Map<String, List<StopMaxRates>> directions = new HashMap<>();
        while (iterator.hasNext()) {
            String directionKey = iterator.next();
            directions.put(directionKey, buildDirectionsStops(lineKey, directionsJson.getJSONArray(directionKey), directionKey));
        }
        return new LinesMaxRates(lineCode, lineName, directions);
    }

    private List<StopMaxRates> buildDirectionsStops(String lineKey, JSONArray directionArrayJson, String direction) throws JSONException {
        List<StopMaxRates> stopsMaxRates = new ArrayList<>();
        // Stops are added in array order, so each direction's list keeps the JSON order rather
        // than being sorted by stopOrder.
        for (int i = 0; i < directionArrayJson.length(); i++) {
            stopsMaxRates.add(buildStop(lineKey, direction, directionArrayJson.getJSONObject(i)));
        }
        return stopsMaxRates;
    }

    private StopMaxRates buildStop(String lineKey, String direction, JSONObject stopJson) throws JSONException {
        String stopName = stopJson.getString("stopName");
        Integer stopOrder = stopJson.getInt("stopOrder");
        Integer originStop = stopJson.getInt("originStop");
        // Rates are read as text and passed to BigDecimal so that exact decimal amounts, such as
        // "1.35", are kept without double rounding. A value that is not a numeric string makes the
        // BigDecimal constructor throw NumberFormatException, not JSONException.
        BigDecimal cashRate = new BigDecimal(stopJson.getString("lastStopCashRate"));
        BigDecimal moneyPassRate = new BigDecimal(stopJson.getString("lastStopMoneyPassRate"));
        BigDecimal universityRate = new BigDecimal(stopJson.getString("lastStopUniversityRate"));
        BigDecimal elderlyRate = new BigDecimal(stopJson.getString("lastStopElderlyRate"));
        return new StopMaxRates(lineKey, direction, stopName, stopOrder, originStop, cashRate, moneyPassRate, universityRate,
                elderlyRate);
    }

}
