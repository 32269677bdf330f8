/*
 * Converts a JSON array of rate statistics into StatsRate objects, one per element in array order.
 * Each element supplies a default price, a rate id and a nested allowedVehicles array. That array
 * goes to the AllowedVehicleConverter that instance() stores in a static field on its first call.
 */
package net.calroza.metrobel.data.converter;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.model.AllowedVehicle;
import net.calroza.metrobel.model.StatsRate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsRateConverter {

    private static StatsRateConverter statsRateConverter;
    private static AllowedVehicleConverter allowedVehicleConverter;

    public static StatsRateConverter instance() {
        if (statsRateConverter == null) {
            statsRateConverter = new StatsRateConverter();
            allowedVehicleConverter = AllowedVehicleConverter.instance();
        }

        return statsRateConverter;
    }

    public StatsRateConverter() {
    }

    /**
     * Empty input gives an empty list. A failing element stops the loop and propagates
     * JSONException.
     */
    public List<StatsRate> convert(JSONArray statsRateJSONList) throws JSONException {

        List<StatsRate> statsRates = new ArrayList<>();

        for (int i = 0; i < statsRateJSONList.length(); i++) {
            StatsRate statsRate = convertStatsRateJSONToStatsRate(statsRateJSONList.getJSONObject(i));
            statsRates.add(statsRate);
        }

        return statsRates;
    }

    private StatsRate convertStatsRateJSONToStatsRate(JSONObject statsRateJSON) throws JSONException {

        // getDouble and getLong throw rather than return null when the key is missing, so the
        // boxed locals are never null.
        Double defaultPrice = statsRateJSON.getDouble("defaultPrice");
        Long idRate = statsRateJSON.getLong("idRate");
        JSONArray allowedVehiclesJSONList = statsRateJSON.getJSONArray("allowedVehicles");
        List<AllowedVehicle> allowedVehicles = allowedVehicleConverter.convert(allowedVehiclesJSONList);

        return StatsRate.instance(idRate, defaultPrice, allowedVehicles);
    }
}
