/*
 * Lazily created singleton that builds a PassTypeDefaultRate from one JSON object holding a
 * minimum amount, a source string and a weight.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.PassTypeDefaultRate;

import org.json.JSONException;
import org.json.JSONObject;

public class PassTypeDefaultRateConverter {

    private static PassTypeDefaultRateConverter passTypeDefaultRateConverter;

    public static PassTypeDefaultRateConverter instance() {
        if(passTypeDefaultRateConverter == null) {
            passTypeDefaultRateConverter = new PassTypeDefaultRateConverter();
        }
        return passTypeDefaultRateConverter;
    }

    /**
     * All three keys are required and are passed in the order minAmount, source, weight; a missing
     * or mistyped value throws JSONException before instance is called.
     */
    public PassTypeDefaultRate convert(JSONObject passTypeDefaultRateJSON) throws JSONException {
        return PassTypeDefaultRate.instance(passTypeDefaultRateJSON.getDouble("minAmount"), passTypeDefaultRateJSON.getString("passTypeDefaultRateSource"), passTypeDefaultRateJSON.getInt("weight"));
    }

}
