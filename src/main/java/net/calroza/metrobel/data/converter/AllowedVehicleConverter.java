/*
 * Builds AllowedVehicle models from a JSON array. It reads each entry's QR code and vehicle code
 * and hands the nested vehiclesStats array to VehicleStatConverter. instance() creates this
 * converter and fetches the stat converter in the same step, and convert depends on both.
 */
package net.calroza.metrobel.data.converter;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.model.AllowedVehicle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllowedVehicleConverter {

    private static AllowedVehicleConverter allowedVehicleConverter;
    /**
     * Assigned only inside instance(), so convert relies on instance() having run first.
     */
    private static VehicleStatConverter vehicleStatConverter;

    public static AllowedVehicleConverter instance() {
        if (allowedVehicleConverter == null) {
            allowedVehicleConverter = new AllowedVehicleConverter();
            vehicleStatConverter = VehicleStatConverter.instance();
        }
        return allowedVehicleConverter;
    }

    public List<AllowedVehicle> convert(JSONArray allowedVehiclesJSON) throws JSONException {
        List<AllowedVehicle> allowedVehicles = new ArrayList<>();
        for (int i = 0; i < allowedVehiclesJSON.length(); i++) {
            JSONObject allowedVehicleJSON = allowedVehiclesJSON.getJSONObject(i);
            allowedVehicles.add(convertAllowedVehicleJSONToAllowedVehicle(allowedVehicleJSON));
        }
        return allowedVehicles;
    }

    private AllowedVehicle convertAllowedVehicleJSONToAllowedVehicle(JSONObject allowedVehicle) throws JSONException {
        String vehicleQrCode = allowedVehicle.getString("qrCode");
        String vehicleSaeCode = allowedVehicle.getString("vehicleSaeCode");
        JSONArray vehiclesStatsJSON = allowedVehicle.getJSONArray("vehiclesStats");
        // AllowedVehicle.instance takes the vehicle code before the QR code, the reverse of the
        // order in which they are read above. Keep this order if either argument changes.
        return AllowedVehicle.instance(vehicleSaeCode, vehicleQrCode, vehicleStatConverter.convert(vehiclesStatsJSON));
    }

}
