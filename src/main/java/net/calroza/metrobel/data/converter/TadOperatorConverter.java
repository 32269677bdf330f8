/*
 * Reads an operator record from JSON into a TadOperator, taking four required strings: code, name,
 * nif and phone number. The constructor is private, so the shared object returned by instance() is
 * the only way to use this class.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.TadOperator;

import org.json.JSONException;
import org.json.JSONObject;

public class TadOperatorConverter implements Converter<JSONObject, TadOperator> {

    private static TadOperatorConverter tadOperatorConverter;

    private TadOperatorConverter() {
    }

    public static TadOperatorConverter instance() {
        if (tadOperatorConverter == null) {
            tadOperatorConverter = new TadOperatorConverter();
        }

        return tadOperatorConverter;
    }

    @Override
    public TadOperator convert(JSONObject tadOperatorJSON) throws JSONException {

        String code = tadOperatorJSON.getString("code");
        String name = tadOperatorJSON.getString("name");
        String nif = tadOperatorJSON.getString("nif");
        String phoneNumber = tadOperatorJSON.getString("phoneNumber");

        TadOperator tadOperator = TadOperator.instance(code, name, nif, phoneNumber);

        return tadOperator;
    }
}
