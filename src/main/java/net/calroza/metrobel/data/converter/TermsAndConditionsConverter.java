/*
 * Fills an LOPD object from the latest-terms JSON through its setters. UserConverter uses it for
 * the latestLopd sub-object of a user.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.LOPD;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsAndConditionsConverter implements Converter<JSONObject, LOPD>{

    private static TermsAndConditionsConverter termsAndConditionsConverter;

    private TermsAndConditionsConverter(){
    }

    public static TermsAndConditionsConverter instance() {
        if (termsAndConditionsConverter == null) {
            termsAndConditionsConverter = new TermsAndConditionsConverter();
        }
        return termsAndConditionsConverter;
    }

    @Override
    public LOPD convert(JSONObject latestLopdJSON) throws JSONException {

        LOPD lopd = new LOPD();

        // The id value is read from the key id and the flag from isAcceptLastLopd. All four keys
        // are required, so a missing one throws before the object is returned.
        lopd.setIdLopd(latestLopdJSON.getLong("id"));
        lopd.setText(latestLopdJSON.getString("text"));
        lopd.setAvisoCambio(latestLopdJSON.getString("avisoCambio"));
        lopd.setAcceptLastLopd(latestLopdJSON.getBoolean("isAcceptLastLopd"));

        return lopd;
    }
}
