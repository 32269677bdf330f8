/*
 * Serializable triple of a rate id, its default price and the vehicles it allows. It is created
 * only through instance and exposed through getters.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure. Changing the
 * class can then stop previously serialized instances from being read.
 */
public class StatsRate implements Serializable {

    private Long idRate;
    /**
     * The price is a boxed Double, so a missing price is null rather than zero, and unboxing it
     * unchecked throws.
     */
    private Double defaultPrice;
    private List<AllowedVehicle> allowedVehicles;

    private StatsRate(Long idRate, Double defaultPrice, List<AllowedVehicle> allowedVehicles) {
        this.idRate = idRate;
        this.defaultPrice = defaultPrice;
        this.allowedVehicles = allowedVehicles;
    }

    public static StatsRate instance(Long idRate, Double defaultPrice, List<AllowedVehicle> allowedVehicles) {
        return new StatsRate(idRate, defaultPrice, allowedVehicles);
    }

    public Long getIdRate() {
        return this.idRate;
    }

    public Double getDefaultPrice() {
        return this.defaultPrice;
    }

    public List<AllowedVehicle> getAllowedVehicles() {
        return this.allowedVehicles;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("StatsRate{");
        sb.append("idRate=").append(this.idRate);
        sb.append(", defaultPrice=").append(this.defaultPrice);
        sb.append(", allowedVehicles=").append(this.allowedVehicles);
        sb.append('}');
        return sb.toString();
    }

}
