/*
 * Maps an estimated-line DTO to and from a JSON object with the keys line, lineSource and
 * lineWeight. Both directions use the same keys, so each undoes the other. EstimatedStatsConverter
 * nests this output under estimatedLine.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.EstimatedLineDto;

import org.json.JSONException;
import org.json.JSONObject;

public class EstimatedLineConverter implements Converter<JSONObject, EstimatedLineDto> {

    private static EstimatedLineConverter estimatedLineConverter;

    public static EstimatedLineConverter instance() {
        if (estimatedLineConverter == null) {
            estimatedLineConverter = new EstimatedLineConverter();
        }
        return estimatedLineConverter;
    }

    @Override
    public EstimatedLineDto convert(JSONObject estimatedLineJSON) throws JSONException {
        // org.json's getInt also accepts a double or a numeric string for lineWeight and drops any
        // fractional part.
        return EstimatedLineDto.instance(estimatedLineJSON.getString("line"),
                estimatedLineJSON.getString("lineSource"),
                estimatedLineJSON.getInt("lineWeight"));
    }

    public JSONObject convertToJSON(EstimatedLineDto estimatedLineDto) throws JSONException {
        JSONObject estimatedLineJSON = new JSONObject();
        estimatedLineJSON.put("line", estimatedLineDto.getLine());
        estimatedLineJSON.put("lineSource", estimatedLineDto.getLineSource());
        estimatedLineJSON.put("lineWeight", estimatedLineDto.getLineWeight());
        return estimatedLineJSON;
    }
}
