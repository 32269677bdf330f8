/*
 * Builds the state label for a booking from a JSON object holding a show flag, a label text and a
 * style string. TadBookingConverter calls it once per booking.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.TadBookingStateLabel;

import org.json.JSONException;
import org.json.JSONObject;

public class TadBookingStateLabelConverter implements Converter<JSONObject, TadBookingStateLabel> {

    private static TadBookingStateLabelConverter tadBookingStateLabelConverter;

    public static TadBookingStateLabelConverter instance() {
        if (tadBookingStateLabelConverter == null) {
            tadBookingStateLabelConverter = new TadBookingStateLabelConverter();
        }

        return tadBookingStateLabelConverter;
    }

    @Override
    public TadBookingStateLabel convert(JSONObject tadBookingStateLabelJSON) throws JSONException {

        // A missing or null show flag yields false rather than an error, while label and style are
        // both required.
        boolean shows = !tadBookingStateLabelJSON.isNull("show") && tadBookingStateLabelJSON.getBoolean("show");
        String label = tadBookingStateLabelJSON.getString("label");
        String style = tadBookingStateLabelJSON.getString("style");

        TadBookingStateLabel tadBookingStateLabel = TadBookingStateLabel.instance(shows, label, style);

        return tadBookingStateLabel;
    }
}
