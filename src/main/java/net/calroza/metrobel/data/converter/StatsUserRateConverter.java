/*
 * Reads a single rate statistic from JSON: an amount, a source, a weight, a rate id and a validity
 * window whose two date strings are parsed by DateUtils. It has no delegates, so instance() only
 * creates the singleton.
 */
package net.calroza.metrobel.data.converter;

import java.util.Date;

import net.calroza.metrobel.model.StatsUserRate;
import net.calroza.metrobel.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsUserRateConverter implements Converter<JSONObject, StatsUserRate>{

    private static StatsUserRateConverter statsUserRateConverter;

    public static StatsUserRateConverter instance() {
        if (statsUserRateConverter == null) {
            statsUserRateConverter = new StatsUserRateConverter();
        }
        return statsUserRateConverter;
    }

    @Override
    public StatsUserRate convert(JSONObject statsUserRateJSON) throws JSONException {

        double rateAmount = statsUserRateJSON.getDouble("rateAmount");
        // The source key is stored as the vehicle of the rate, the same key StatsUserLineConverter
        // reads for a line's vehicle source.
        String vehicle = statsUserRateJSON.getString("source");
        int weight = statsUserRateJSON.getInt("weight");
        Long idRate = statsUserRateJSON.getLong("idRate");
        Date validFrom = DateUtils.convert(statsUserRateJSON.getString("validFrom"));
        Date validTo = DateUtils.convert(statsUserRateJSON.getString("validTo"));
        StatsUserRate statsUserRate = StatsUserRate.instance(rateAmount, vehicle, weight, idRate, validFrom, validTo);
        return statsUserRate;
    }
}
