/*
 * Fills a LocationConfiguration from one JSON object that holds boolean flags plus an accuracy
 * threshold and timeout values. Unlike several sibling converters, it only reads and has no
 * convertToJSON.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.LocationConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationConfigurationConverter implements Converter<JSONObject, LocationConfiguration> {

    private static LocationConfigurationConverter locationConfigurationConverter;

    public static LocationConfigurationConverter instance() {
        if (locationConfigurationConverter == null) {
            locationConfigurationConverter = new LocationConfigurationConverter();
        }
        return locationConfigurationConverter;
    }


    @Override
    public LocationConfiguration convert(JSONObject locationConfigurationJSON) throws JSONException {
        // All seven keys are required. getBoolean and getInt throw JSONException when a key is
        // missing or cannot be coerced, so a partly filled configuration is never returned.
        LocationConfiguration locationConfiguration = new LocationConfiguration();
        locationConfiguration.setLocationRequired(locationConfigurationJSON.getBoolean("locationRequired"));
        locationConfiguration.setMinAccurateError(locationConfigurationJSON.getInt("minAccurateError"));
        locationConfiguration.setShowMessage(locationConfigurationJSON.getBoolean("showMessage"));
        locationConfiguration.setTimeout(locationConfigurationJSON.getInt("timeout"));
        locationConfiguration.setTimeoutToNext(locationConfigurationJSON.getInt("timeoutToNext"));
        locationConfiguration.setTimeoutToRetry(locationConfigurationJSON.getInt("timeoutToRetry"));
        locationConfiguration.setTimeoutToTravel(locationConfigurationJSON.getInt("timeoutToTravel"));
        return locationConfiguration;
    }
}
