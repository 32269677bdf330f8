/*
 * Serializable triple tying a rate id and a pass type id to an amount, built through instance and
 * read through getters. StatsUserLine holds these as its allowed pass types.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;

public class StatsUserLinePassType implements Serializable {

    private static final long serialVersionUID = -1;

    private Long idRate;
    private Long idPassType;
    private Double amount;

    /**
     * idRate and idPassType are both Long and adjacent, so a swapped call to instance compiles
     * silently and stores each id in the other's field.
     */
    private StatsUserLinePassType(Long idRate, Long idPassType, Double amount) {
        this.idRate = idRate;
        this.idPassType = idPassType;
        this.amount = amount;
    }

    public static StatsUserLinePassType instance(Long idRate, Long idPassType, Double amount) {
        return new StatsUserLinePassType(idRate, idPassType, amount);
    }

    public Long getIdRate() {
        return this.idRate;
    }

    public Long getIdPassType() {
        return this.idPassType;
    }

    public Double getAmount() {
        return this.amount;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("StatsUserLinePassType{");
        sb.append("idRate=").append(this.idRate);
        sb.append(", idPassType=").append(this.idPassType);
        sb.append(", amount=").append(this.amount);
        sb.append('}');
        return sb.toString();
    }
}
