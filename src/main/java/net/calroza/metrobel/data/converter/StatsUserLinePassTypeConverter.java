/*
 * Maps a JSON array of per-line pass-type entries to a list of StatsUserLinePassType values, each
 * built from a rate id, a pass type id and an amount. It has no delegate converters, so instance()
 * only creates the singleton. Its public convert takes the whole array, which matches the
 * Converter<JSONArray, List> type it implements.
 */
package net.calroza.metrobel.data.converter;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.model.StatsUserLinePassType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsUserLinePassTypeConverter implements Converter<JSONArray, List<StatsUserLinePassType>> {

    private static StatsUserLinePassTypeConverter statsUserLinePassTypeConverter;

    public static StatsUserLinePassTypeConverter instance() {
        if (statsUserLinePassTypeConverter == null) {
            statsUserLinePassTypeConverter = new StatsUserLinePassTypeConverter();
        }

        return statsUserLinePassTypeConverter;
    }

    @Override
    public List<StatsUserLinePassType> convert(JSONArray statsUserLinePassTypeListJSON) throws JSONException {

        List<StatsUserLinePassType> statsUserLinePassTypes = new ArrayList<>();
        for (int i = 0; i < statsUserLinePassTypeListJSON.length(); i++) {
            JSONObject statsUserLinePassTypeJSON = statsUserLinePassTypeListJSON.getJSONObject(i);
            StatsUserLinePassType statsUserLinePassType = convertStatUserLinePassTypeJSONToStatsUserLinePassType(statsUserLinePassTypeJSON);
            statsUserLinePassTypes.add(statsUserLinePassType);
        }

        return statsUserLinePassTypes;
    }

    private StatsUserLinePassType convertStatUserLinePassTypeJSONToStatsUserLinePassType(JSONObject statsUserLinePassTypeJSON) throws JSONException {

        // All three keys are required. amount is read as a primitive double, so an integer value
        // such as 2 becomes 2.0.
        Long idRate = statsUserLinePassTypeJSON.getLong("idRate");
        Long idPassType = statsUserLinePassTypeJSON.getLong("idPassType");
        double amount = statsUserLinePassTypeJSON.getDouble("amount");
        StatsUserLinePassType statsUserLinePassType = StatsUserLinePassType.instance(idRate, idPassType, amount);

        return statsUserLinePassType;
    }
}
