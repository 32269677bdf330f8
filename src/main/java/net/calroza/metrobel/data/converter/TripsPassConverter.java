/*
 * Supplies the trip-count pass variant to the PassConverter base. newPass creates an empty
 * TripsPass, and populateSpecificProperties adds the initial trip count and the remaining balance,
 * both read as required ints from the pass JSON.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.TripsPass;

import org.json.JSONException;
import org.json.JSONObject;

public class TripsPassConverter extends PassConverter<TripsPass> {

    private static TripsPassConverter tripsPassConverter;

    private TripsPassConverter() {
    }

    public static TripsPassConverter instance() {
        if (tripsPassConverter == null) {
            tripsPassConverter = new TripsPassConverter();
        }

        return tripsPassConverter;
    }

    @Override
    protected TripsPass newPass() {
        return new TripsPass();
    }

    @Override
    public void populateSpecificProperties(TripsPass pass, JSONObject passJSON) throws JSONException {
        pass.setInitialTrips(passJSON.getInt("initialTrips"));
        pass.setBalance(passJSON.getInt("balance"));
    }
}
