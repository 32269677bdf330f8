/*
 * Turns a JSON array of vehicle statistics into VehicleStat objects, one per element. Each holds a
 * line number, a vehicle source, a weight and a validity window parsed by DateUtils. It has no
 * delegate converters, so an object from the public constructor works just like the one from
 * instance().
 */
package net.calroza.metrobel.data.converter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calroza.metrobel.model.VehicleStat;
import net.calroza.metrobel.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleStatConverter {

    private static VehicleStatConverter vehicleStatConverter;

    public static VehicleStatConverter instance() {
        if (vehicleStatConverter == null) {
            vehicleStatConverter = new VehicleStatConverter();
        }

        return vehicleStatConverter;
    }

    public VehicleStatConverter() {
    }

    /**
     * An empty array gives an empty list, and any malformed element stops the loop with
     * JSONException.
     */
    public List<VehicleStat> convert(JSONArray vehicleStatsJSONList) throws JSONException {

        List<VehicleStat> vehicleStats = new ArrayList<>();

        for (int i = 0; i < vehicleStatsJSONList.length(); i++) {
            VehicleStat vehicleStat = convertVehicleStatJSONToVehicleStat(vehicleStatsJSONList.getJSONObject(i));
            vehicleStats.add(vehicleStat);
        }

        return vehicleStats;
    }

    private VehicleStat convertVehicleStatJSONToVehicleStat(JSONObject vehicleStatJSON) throws JSONException {

        String lineNumber = vehicleStatJSON.getString("lineNumber");
        Date validFrom = DateUtils.convert(vehicleStatJSON.getString("validFrom"));
        Date validTo = DateUtils.convert(vehicleStatJSON.getString("validTo")) ;
        String vehicleSource = vehicleStatJSON.getString("vehicleSource");
        int weight = vehicleStatJSON.getInt("weight");
        // The factory takes source and weight before the two dates, a different order from the one
        // in which they are read.
        VehicleStat vehicleStat = VehicleStat.instance(lineNumber, vehicleSource, weight, validFrom, validTo);

        return vehicleStat;
    }
}
