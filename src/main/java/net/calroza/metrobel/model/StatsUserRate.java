/*
 * Serializable description of a rate choice: amount, source, weight, rate id and a validity
 * window. It is created only through instance and exposed through getters. Its source, weight and
 * validity fields mirror those of StatsUserLine, and StatsUserNextTrip holds the two side by side.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;
import java.util.Date;

public class StatsUserRate implements Serializable {

    private static final long serialVersionUID = -1;

    /**
     * Every field is a boxed or reference type, so any may be null; the constructor stores them
     * without checks.
     */
    private Double rateAmount;
    private String source;
    private Integer weight;
    private Long idRate;
    private Date validFrom;
    private Date validTo;

    /**
     * Arguments come in the order amount, source, weight, id, from, to. validFrom and validTo are
     * both Date, so swapping them compiles but inverts the window.
     */
    private StatsUserRate(Double rateAmount, String source, Integer weight, Long idRate, Date validFrom, Date validTo) {
        this.rateAmount = rateAmount;
        this.source = source;
        this.weight = weight;
        this.idRate = idRate;
        this.validFrom = validFrom;
        this.validTo = validTo;
    }

    public static StatsUserRate instance(Double rateAmount, String source, Integer weight, Long idRate, Date validFrom, Date validTo) {
        return new StatsUserRate(rateAmount, source, weight, idRate, validFrom, validTo);
    }

    public Double getRateAmount() {
        return this.rateAmount;
    }

    public String getSource() {
        return this.source;
    }

    public Integer getWeight() {
        return this.weight;
    }

    public Long getIdRate() {
        return this.idRate;
    }

    public Date getValidFrom() {
        return this.validFrom;
    }

    public Date getValidTo() {
        return this.validTo;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("StatsUserRate{");
        sb.append("rateAmount=").append(this.rateAmount);
        sb.append(", source='").append(this.source).append('\'');
        sb.append(", weight=").append(this.weight);
        sb.append(", idRate=").append(this.idRate);
        sb.append(", validFrom=").append(this.validFrom);
        sb.append(", validTo=").append(this.validTo);
        sb.append('}');
        return sb.toString();
    }
}
