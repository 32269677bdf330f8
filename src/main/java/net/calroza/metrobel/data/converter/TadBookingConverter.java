/*
 * Converts bookings from JSON, given either as one object or as an array of them. For a single
 * booking it reads a nested identifier and a nested state label through their own converters, plus
 * several required strings. Four fields have fallbacks: the passenger count, two rating flags and
 * a map of ratings. The private constructor means the class is reached only through instance(),
 * which also sets the two static delegate converters that convert relies on.
 */
package net.calroza.metrobel.data.converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.calroza.metrobel.model.TadBooking;
import net.calroza.metrobel.model.TadBookingIdentifier;
import net.calroza.metrobel.model.TadBookingStateLabel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TadBookingConverter implements Converter<JSONObject, TadBooking> {

    private static TadBookingConverter tadBookingConverter;
    private static TadBookingIdentifierConverter tadBookingIdentifierConverter;
    private static TadBookingStateLabelConverter tadBookingStateLabelConverter;

    private TadBookingConverter() {
    }

    public static TadBookingConverter instance() {
        if (tadBookingConverter == null) {
            tadBookingConverter = new TadBookingConverter();
            tadBookingIdentifierConverter = TadBookingIdentifierConverter.instance();
            tadBookingStateLabelConverter = TadBookingStateLabelConverter.instance();
        }

        return tadBookingConverter;
    }

    /**
     * Each element goes through the single-object convert, so the fallbacks below apply to every
     * booking. The list keeps array order.
     */
    public List<TadBooking> convert(JSONArray tadBookingJSONList) throws JSONException {

        List<TadBooking> tadBookings = new ArrayList<>();

        for (int i = 0; i < tadBookingJSONList.length(); i++) {
            TadBooking tadBooking = this.convert(tadBookingJSONList.getJSONObject(i));
            tadBookings.add(tadBooking);
        }

        return tadBookings;
    }

    @Override
    public TadBooking convert(JSONObject tadBookingJSON) throws JSONException {

        TadBookingIdentifier tadBookingIdentifier = tadBookingIdentifierConverter.convert(tadBookingJSON.getJSONObject("tadBookingIdentifier"));
        TadBookingStateLabel tadBookingStateLabel = tadBookingStateLabelConverter.convert(tadBookingJSON.getJSONObject("tadBookingStateLabel"));
        String bookingReference = tadBookingJSON.getString("bookingReference");
        String bookingDate = tadBookingJSON.getString("bookingDate");
        // Stays at one passenger when numPassengers is absent or JSON null, since isNull is true
        // in both cases.
        int numPassengers = 1;
        if (!tadBookingJSON.isNull("numPassengers")) {
            numPassengers = tadBookingJSON.getInt("numPassengers");
        }
        String bookingTimeIn = tadBookingJSON.getString("bookingTimeIn");
        String originAddress = tadBookingJSON.getString("originAddress");
        String bookingTimeOut = tadBookingJSON.getString("bookingTimeOut");
        String destinationAddress = tadBookingJSON.getString("destinationAddress");
        // The short-circuit means getBoolean runs only for a non-null value. A missing or null
        // flag reads as false.
        boolean pendingRating = !tadBookingJSON.isNull("pendingRating") && tadBookingJSON.getBoolean("pendingRating");
        boolean rated = !tadBookingJSON.isNull("rated") && tadBookingJSON.getBoolean("rated");
        // Stays empty when ratings is absent or null. Otherwise every key of the ratings object is
        // copied with an int value; for example, a key k1 holding 4 gives the entry k1 mapped to
        // 4. A value that cannot be read as a number throws JSONException, and HashMap keeps no
        // key order.
        Map<String, Integer> ratings = new HashMap<>();
        if (!tadBookingJSON.isNull("ratings")) {
            JSONObject ratingsJSON = tadBookingJSON.getJSONObject("ratings");
            for (Iterator<String> iterator = ratingsJSON.keys(); iterator.hasNext(); ) {
                String ratingKey = iterator.next();
                ratings.put(ratingKey, ratingsJSON.getInt(ratingKey));
            }
        }

        TadBooking tadBooking = TadBooking.instance(tadBookingIdentifier, tadBookingStateLabel, bookingReference, bookingDate, numPassengers, bookingTimeIn, originAddress, bookingTimeOut, destinationAddress, pendingRating, rated, ratings);

        return tadBooking;
    }
}
