/*
 * Maps an estimated-rate DTO to and from JSON with the keys rateAmount, rateSource, rateWeight and
 * idRate. convert and convertToJSON use the same keys, so a round trip keeps all four values.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.EstimatedRateDto;

import org.json.JSONException;
import org.json.JSONObject;

public class EstimatedRateConverter implements Converter<JSONObject, EstimatedRateDto> {

    private static EstimatedRateConverter estimatedRateConverter;

    public static EstimatedRateConverter instance() {
        if (estimatedRateConverter == null) {
            estimatedRateConverter = new EstimatedRateConverter();
        }
        return estimatedRateConverter;
    }

    @Override
    public EstimatedRateDto convert(JSONObject estimatedRateJSON) throws JSONException {
        // The constructor arguments run amount, source, weight, id. idRate is read with getLong,
        // so an id beyond int range is kept whole.
        return EstimatedRateDto.instance(estimatedRateJSON.getDouble("rateAmount"),
                estimatedRateJSON.getString("rateSource"),
                estimatedRateJSON.getInt("rateWeight"),
                estimatedRateJSON.getLong("idRate"));
    }

    public JSONObject convertToJSON(EstimatedRateDto estimatedRateDto) throws JSONException {
        JSONObject estimatedRateJSON = new JSONObject();
        estimatedRateJSON.put("rateAmount", estimatedRateDto.getRateAmount());
        estimatedRateJSON.put("rateSource", estimatedRateDto.getRateSource());
        estimatedRateJSON.put("rateWeight", estimatedRateDto.getRateWeight());
        estimatedRateJSON.put("idRate", estimatedRateDto.getIdRate());
        return estimatedRateJSON;
    }

}
