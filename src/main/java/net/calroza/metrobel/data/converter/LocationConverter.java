/*
 * Serializes an Android Location into a JSON object. Coordinates, altitude and speed are rounded,
 * and vertical accuracy is filled with 0 on platforms that cannot report it. The time and provider
 * are copied unchanged.
 */
package net.calroza.metrobel.data.converter;

import android.location.Location;
import android.os.Build;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationConverter {

    private static LocationConverter locationConverter;

    public static LocationConverter instance() {
        if (locationConverter == null) {
            locationConverter = new LocationConverter();
        }
        return locationConverter;
    }

    public JSONObject convertToJSON(Location location) throws JSONException {
        JSONObject locationJSON = new JSONObject();

        // Values are rounded to 17 decimal places. getSpeed() returns a float that is widened to
        // double before rounding.
        locationJSON.put("latitude", round(location.getLatitude(), 17));
        locationJSON.put("longitude", round(location.getLongitude(), 17));
        locationJSON.put("altitudeMeters", round(location.getAltitude(), 17));
        locationJSON.put("speedMetersSecond", round(location.getSpeed(), 17));
        // Horizontal accuracy is written as the raw float without rounding.
        locationJSON.put("accuracyMeters", location.getAccuracy());

        // Vertical accuracy is only available from API 26 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            locationJSON.put("verticalAccuracyMeters", location.getVerticalAccuracyMeters());
        }else{
            locationJSON.put("verticalAccuracyMeters", 0);
        }

        locationJSON.put("locationProvider", location.getProvider());
        locationJSON.put("mobileLocationTime", location.getTime());

        return locationJSON;
    }

    /**
     * new BigDecimal(double) takes the exact binary value, HALF_UP then cuts it to the given
     * scale, and doubleValue() goes back to the nearest double. For example, 0.1 is exactly
     * 0.1000000000000000055…, which rounds to 0.10000000000000001 and converts back to 0.1. A NaN
     * or infinite input makes the BigDecimal constructor throw NumberFormatException.
     */
    public double round(double value, int places) {
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

}
