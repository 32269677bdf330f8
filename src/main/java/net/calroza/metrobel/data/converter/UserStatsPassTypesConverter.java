/*
 * Converts the user statistics response into UserStatsPassTypes. It reads three scalars (a gap in
 * milliseconds, a hash and a transaction id), converts a nested antifraud object through
 * StatsAntifraudConverter, and converts the statsPassTypes array through StatsPassTypeConverter.
 * instance() obtains both delegates once and keeps them in static fields.
 */
package net.calroza.metrobel.data.converter;

import java.util.List;

import net.calroza.metrobel.model.StatsAntifraud;
import net.calroza.metrobel.model.StatsPassType;
import net.calroza.metrobel.model.UserStatsPassTypes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStatsPassTypesConverter implements Converter<JSONObject, UserStatsPassTypes> {

    private static UserStatsPassTypesConverter userStatsPassTypesConverter;
    private static StatsPassTypeConverter statsPassTypeConverter;
    private static StatsAntifraudConverter statsAntifraudConverter;

    public static UserStatsPassTypesConverter instance() {
        if (userStatsPassTypesConverter == null) {
            userStatsPassTypesConverter = new UserStatsPassTypesConverter();
            statsPassTypeConverter = StatsPassTypeConverter.instance();
            statsAntifraudConverter = StatsAntifraudConverter.instance();
        }

        return userStatsPassTypesConverter;
    }

    @Override
    public UserStatsPassTypes convert(JSONObject userStatsJSON) throws JSONException {

        Long gapMillis = userStatsJSON.getLong("gapMillis");
        Integer hash = userStatsJSON.getInt("hash");
        Long transactionId = userStatsJSON.getLong("transactionId");
        JSONObject statsAntifraudJSON = userStatsJSON.getJSONObject("statsAntifraud");
        StatsAntifraud statsAntifraud = statsAntifraudConverter.convert(statsAntifraudJSON);

        JSONArray statsPassTypesJSONList = userStatsJSON.getJSONArray("statsPassTypes");
        List<StatsPassType> statsPassTypes = statsPassTypeConverter.convert(statsPassTypesJSONList);

        // The factory takes transaction id, hash and gap in that order, the reverse of the order
        // in which they are read above.
        return UserStatsPassTypes.instance(transactionId, hash, gapMillis, statsAntifraud, statsPassTypes);
    }
}
