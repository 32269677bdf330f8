/*
 * Serializable record pairing a vehicle SAE code and a QR code with a list of vehicle stats. It
 * has no setters, and the private constructor means instances come only from the static factory.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;
import java.util.List;

public class AllowedVehicle implements Serializable {

    /**
     * Serialized instances carry this fixed value, so changing it stops previously serialized
     * objects from being read back.
     */
    private static final long serialVersionUID = -1;

    private String vehicleSaeCode;
    private String qrCode;
    private List<VehicleStat> vehiclesStats;

    private AllowedVehicle(String vehicleSaeCode, String qrCode, List<VehicleStat> vehiclesStats) {
        this.vehicleSaeCode = vehicleSaeCode;
        this.qrCode = qrCode;
        this.vehiclesStats = vehiclesStats;
    }

    public static AllowedVehicle instance(String vehicleSaeCode, String qrCode, List<VehicleStat> vehiclesStats) {
        return new AllowedVehicle(vehicleSaeCode, qrCode, vehiclesStats);
    }

    public String getVehicleSaeCode() {
        return vehicleSaeCode;
    }

    public String getQrCode() {
        return qrCode;
    }

    /**
     * Returns the same list reference passed to the factory, so a caller that edits it changes
     * this object's stats.
     */
    public List<VehicleStat> getVehiclesStats() {
        return vehiclesStats;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the list uses its own toString; a null
        // field prints as null.
        final StringBuffer sb = new StringBuffer("AllowedVehicle{");
        sb.append("vehicleSaeCode='").append(vehicleSaeCode).append('\'');
        sb.append(", qrCode='").append(qrCode).append('\'');
        sb.append(", vehiclesStats=").append(vehiclesStats);
        sb.append('}');
        return sb.toString();
    }
}
