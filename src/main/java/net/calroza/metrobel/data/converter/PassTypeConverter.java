/*
 * Maps a JSON object holding a numeric pass type id and a type code onto a PassType, through a
 * lazily created singleton.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.PassType;
import net.calroza.metrobel.model.enums.PassTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class PassTypeConverter {

    private static PassTypeConverter passTypeConverter;

    public static PassTypeConverter instance() {
        if(passTypeConverter == null) {
            passTypeConverter = new PassTypeConverter();
        }
        return passTypeConverter;
    }

    /**
     * Both keys are required; a missing or mistyped one throws JSONException. The code string is
     * turned into the enum by PassTypeEnum.get.
     */
    public PassType convert(JSONObject passTypeJSON) throws JSONException {
        return PassType.instance(passTypeJSON.getLong("idPassType"), PassTypeEnum.get(passTypeJSON.getString("typeCode")));

    }

}
