/*
 * Turns a JSON object holding a paramName and paramValue pair into a TadBookingIdentifier.
 * TadBookingConverter reads each booking's tadBookingIdentifier sub-object through this class.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.TadBookingIdentifier;

import org.json.JSONException;
import org.json.JSONObject;

public class TadBookingIdentifierConverter implements Converter<JSONObject, TadBookingIdentifier> {

    private static TadBookingIdentifierConverter tadBookingIdentifierConverter;

    public static TadBookingIdentifierConverter instance() {
        if (tadBookingIdentifierConverter == null) {
            tadBookingIdentifierConverter = new TadBookingIdentifierConverter();
        }

        return tadBookingIdentifierConverter;
    }

    @Override
    public TadBookingIdentifier convert(JSONObject tadBookingIdentifierJSON) throws JSONException {

        // Both keys are required; a missing one aborts the enclosing booking conversion with
        // JSONException.
        String paramName = tadBookingIdentifierJSON.getString("paramName");
        String paramValue = tadBookingIdentifierJSON.getString("paramValue");

        TadBookingIdentifier tadBookingIdentifier = TadBookingIdentifier.instance(paramName, paramValue);

        return tadBookingIdentifier;
    }
}
