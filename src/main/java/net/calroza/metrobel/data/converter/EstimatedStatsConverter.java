/*
 * Converts estimated trip statistics between JSON and EstimatedStatsDto. It uses the line and rate
 * converters for the nested estimatedLine and estimatedRate objects and reads the pass-type id and
 * QR code directly. Both directions use the same keys, so JSON produced by convertToJSON can be
 * fed back to convert. instance() fetches the two nested converters when it first creates this
 * one.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.EstimatedRateDto;
import net.calroza.metrobel.model.EstimatedStatsDto;

import org.json.JSONException;
import org.json.JSONObject;

public class EstimatedStatsConverter implements Converter<JSONObject, EstimatedStatsDto> {

    private static EstimatedStatsConverter estimatedStatsConverter;
    /**
     * Set only by instance(); convert and convertToJSON both call through these fields.
     */
    private static EstimatedRateConverter estimatedRateConverter;
    private static EstimatedLineConverter estimatedLineConverter;

    public static EstimatedStatsConverter instance() {
        if (estimatedStatsConverter == null) {
            estimatedStatsConverter = new EstimatedStatsConverter();
            estimatedRateConverter = EstimatedRateConverter.instance();
            estimatedLineConverter = EstimatedLineConverter.instance();
        }
        return estimatedStatsConverter;
    }

    @Override
    public EstimatedStatsDto convert(JSONObject estimatedStatsDtoJSON) throws JSONException {
        // The rate is converted before the line. If either nested object is missing, getJSONObject
        // throws JSONException and no DTO is built.
        EstimatedRateDto estimatedRate = estimatedRateConverter.convert(estimatedStatsDtoJSON.getJSONObject("estimatedRate"));
        return EstimatedStatsDto.instance(estimatedLineConverter.convert(estimatedStatsDtoJSON.getJSONObject("estimatedLine")), estimatedRate,
                estimatedStatsDtoJSON.getLong("idPassType"), estimatedStatsDtoJSON.getString("qrCode"));
    }

    public JSONObject convertToJSON(EstimatedStatsDto estimatedStatsDto) throws JSONException {
        JSONObject estimatedStatsDtoJSON = new JSONObject();
        estimatedStatsDtoJSON.put("idPassType", estimatedStatsDto.getIdPassType());
        estimatedStatsDtoJSON.put("qrCode", estimatedStatsDto.getQrCode());
        estimatedStatsDtoJSON.put("estimatedLine", estimatedLineConverter.convertToJSON(estimatedStatsDto.getEstimatedLine()));
        estimatedStatsDtoJSON.put("estimatedRate", estimatedRateConverter.convertToJSON(estimatedStatsDto.getEstimatedRate()));
        return estimatedStatsDtoJSON;
    }

}
