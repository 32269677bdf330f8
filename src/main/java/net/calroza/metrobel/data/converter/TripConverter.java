/*
 * Converts a Trip both ways between JSON and the model. convert reads six required keys into a new
 * Trip through setters, and convertToJSON writes the same six keys back from the getters. Because
 * the two methods share key names, a Trip written by convertToJSON can be read again by convert,
 * provided every field is set.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.Trip;

import org.json.JSONException;
import org.json.JSONObject;

public class TripConverter implements Converter<JSONObject, Trip> {

    private static TripConverter tripConverter;

    private TripConverter(){
    }

    public static TripConverter instance() {
        if (tripConverter == null) {
            tripConverter = new TripConverter();
        }
        return tripConverter;
    }

    @Override
    public Trip convert(JSONObject tripJSON) throws JSONException {

        Trip trip = new Trip();
        trip.setDirection(tripJSON.getInt("direction"));
        trip.setLine(tripJSON.getString("line"));
        trip.setOperator(tripJSON.getString("operator"));
        trip.setVehicle(tripJSON.getString("vehicle"));
        trip.setTransfer(tripJSON.getBoolean("transfer"));
        trip.setTransferFromLineNumber(tripJSON.getString("transferFromLineNumber"));

        return trip;
    }

    /**
     * The key names here must stay in step with those read in convert; renaming a key on only one
     * side breaks the round trip.
     */
    public JSONObject convertToJSON(Trip trip) throws JSONException {

        JSONObject tripJSON = new JSONObject();
        tripJSON.put("direction", trip.getDirection());
        tripJSON.put("line", trip.getLine());
        tripJSON.put("operator", trip.getOperator());
        tripJSON.put("vehicle", trip.getVehicle());
        tripJSON.put("transfer", trip.isTransfer());
        tripJSON.put("transferFromLineNumber", trip.getTransferFromLineNumber());
        return tripJSON;
    }
}
