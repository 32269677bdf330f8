/*
 * Builds one StatsUserLine from a JSON object: a line number, a source, a weight and a validity
 * window parsed from two date strings by DateUtils. It also converts the line's list of allowed
 * pass types through StatsUserLinePassTypeConverter. That delegate is a static field set in
 * instance(), which is how StatsUserNextTripConverter obtains this class.
 */
package net.calroza.metrobel.data.converter;

import java.util.Date;
import java.util.List;

import net.calroza.metrobel.model.StatsUserLine;
import net.calroza.metrobel.model.StatsUserLinePassType;
import net.calroza.metrobel.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsUserLineConverter implements Converter<JSONObject, StatsUserLine> {

    private static StatsUserLineConverter statsUserLineConverter;
    private static StatsUserLinePassTypeConverter statsUserLinePassTypeConverter;

    public static StatsUserLineConverter instance() {
        if (statsUserLineConverter == null) {
            statsUserLineConverter = new StatsUserLineConverter();
            statsUserLinePassTypeConverter = StatsUserLinePassTypeConverter.instance();
        }

        return statsUserLineConverter;
    }

    @Override
    public StatsUserLine convert(JSONObject statsUserLineJSON) throws JSONException {

        String lineNumber = statsUserLineJSON.getString("lineNumber");
        // The JSON key is source; its value is stored as the vehicle source of the line.
        String vehicleSource = statsUserLineJSON.getString("source");
        int weight = statsUserLineJSON.getInt("weight");
        // validFrom and validTo are both required keys, and the formats they accept are those that
        // DateUtils.convert accepts.
        Date validFrom = DateUtils.convert(statsUserLineJSON.getString("validFrom"));
        Date validTo = DateUtils.convert(statsUserLineJSON.getString("validTo"));

        // allowedPassTypes must be an array. An empty array gives a line with no pass types.
        JSONArray statsUserLinePassTypeListJSON = statsUserLineJSON.getJSONArray("allowedPassTypes");
        List<StatsUserLinePassType> statsUserLinePassTypes = statsUserLinePassTypeConverter.convert(statsUserLinePassTypeListJSON);

        StatsUserLine statsUserLine = StatsUserLine.instance(lineNumber, vehicleSource, weight, validFrom, validTo, statsUserLinePassTypes);

        return statsUserLine;
    }
}
