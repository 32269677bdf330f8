/*
 * Read-only record tying a line number and vehicle source to an Integer weight over a validFrom to
 * validTo period, built through instance and printed for logs.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;
import java.util.Date;

public class VehicleStat implements Serializable {

    private static final long serialVersionUID = -1L;

    private String lineNumber;
    private String vehicleSource;
    private Integer weight;
    private Date validFrom;
    private Date validTo;

    /**
     * Stores the Date arguments themselves, so changing those Date objects after construction also
     * changes what getValidFrom and getValidTo return; nothing here checks that validFrom precedes
     * validTo or that either is set.
     */
    private VehicleStat(final String lineNumber, final String vehicleSource, final Integer weight,
                    final Date validFrom, final Date validTo) {
        this.lineNumber = lineNumber;
        this.vehicleSource = vehicleSource;
        this.weight = weight;
        this.validFrom = validFrom;
        this.validTo = validTo;
    }

    public static VehicleStat instance(final String lineNumber, final String vehicleSource, final Integer weight,
                    final Date validFrom, final Date validTo) {
        return new VehicleStat(lineNumber, vehicleSource, weight, validFrom, validTo);
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public String getVehicleSource() {
        return vehicleSource;
    }

    public Integer getWeight() {
        return weight;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("VehicleStat{");
        sb.append("lineNumber='").append(lineNumber);
        sb.append("', vehicleSource='").append(vehicleSource);
        sb.append("', weight=").append(weight);
        sb.append(", validFrom=").append(validFrom);
        sb.append(", validTo=").append(validTo);
        sb.append('}');
        return sb.toString();
    }

}
