/*
 * Converts the next-trip statistics object, which has up to four optional parts: the next line and
 * next rate, and tomorrow's first line and first rate. Lines go through StatsUserLineConverter and
 * rates through StatsUserRateConverter; instance() obtains both once. A part is converted only
 * when its key is present and not JSON null; otherwise null is passed for it to
 * StatsUserNextTrip.instance, so users of the result must handle any of the four being null.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.StatsUserLine;
import net.calroza.metrobel.model.StatsUserNextTrip;
import net.calroza.metrobel.model.StatsUserRate;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsUserNextTripConverter implements Converter<JSONObject, StatsUserNextTrip> {

    private static StatsUserNextTripConverter statsUserNextTripConverter;
    private static StatsUserLineConverter statsUserLineConverter;
    private static StatsUserRateConverter statsUserRateConverter;

    public static StatsUserNextTripConverter instance() {
        if (statsUserNextTripConverter == null) {
            statsUserNextTripConverter = new StatsUserNextTripConverter();
            statsUserLineConverter = StatsUserLineConverter.instance();
            statsUserRateConverter = StatsUserRateConverter.instance();
        }

        return statsUserNextTripConverter;
    }

    @Override
    public StatsUserNextTrip convert(JSONObject statsUserNextTripJSON) throws JSONException {

        StatsUserLine nextLine = null;
        // The isNull check matters because getJSONObject throws on an explicit null value instead
        // of returning null.
        if (statsUserNextTripJSON.has("nextLine") && !statsUserNextTripJSON.isNull("nextLine")) {
            JSONObject nextLineJSON = statsUserNextTripJSON.getJSONObject("nextLine");
            nextLine = statsUserLineConverter.convert(nextLineJSON);
        }

        StatsUserRate nextRate = null;
        if ((statsUserNextTripJSON.has("nextRate")) && !statsUserNextTripJSON.isNull("nextRate")) {
            JSONObject nextRateJSON = statsUserNextTripJSON.getJSONObject("nextRate");
            nextRate = statsUserRateConverter.convert(nextRateJSON);
        }

        StatsUserLine tomorrowFirstLine = null;
        if (statsUserNextTripJSON.has("tomorrowFirstLine") && !statsUserNextTripJSON.isNull("tomorrowFirstLine")) {
            JSONObject tomorrowFirstLineJSON = statsUserNextTripJSON.getJSONObject("tomorrowFirstLine");
            tomorrowFirstLine = statsUserLineConverter.convert(tomorrowFirstLineJSON);
        }

        StatsUserRate tomorrowFirstRate = null;
        if (statsUserNextTripJSON.has("tomorrowFirstRate") && !statsUserNextTripJSON.isNull("tomorrowFirstRate")) {
            JSONObject tomorrowRateJSON = statsUserNextTripJSON.getJSONObject("tomorrowFirstRate");
            tomorrowFirstRate = statsUserRateConverter.convert(tomorrowRateJSON);
        }

        return StatsUserNextTrip.instance(nextLine, nextRate, tomorrowFirstLine, tomorrowFirstRate);
    }
}
