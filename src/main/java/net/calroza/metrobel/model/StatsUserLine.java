/*
 * Serializable record of a line number with its source, weight, validity window and the pass types
 * allowed on it. It is created through instance and read through getters. Nothing checks that
 * validFrom precedes validTo or that weight is present; every field is stored exactly as passed,
 * null included.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class StatsUserLine implements Serializable {

    private static final long serialVersionUID = -1;

    private String lineNumber;
    private String source;
    /**
     * Boxed Integer that may be null, so check for null before comparing or unboxing it.
     */
    private Integer weight;
    /**
     * Date is mutable and is stored and returned by reference here. A caller that changes a Date
     * it passed in or got back also shifts this object's validity window.
     */
    private Date validFrom;
    private Date validTo;
    private List<StatsUserLinePassType> allowedPassTypes;

    private StatsUserLine(String lineNumber, String source, Integer weight, Date validFrom, Date validTo, List<StatsUserLinePassType> allowedPassTypes) {
        this.lineNumber = lineNumber;
        this.source = source;
        this.weight = weight;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.allowedPassTypes = allowedPassTypes;
    }

    public static StatsUserLine instance(String lineNumber, String source, Integer weight, Date validFrom, Date validTo, List<StatsUserLinePassType> allowedPassTypes) {
        return new StatsUserLine(lineNumber, source, weight, validFrom, validTo, allowedPassTypes);
    }

    public String getLineNumber() {
        return this.lineNumber;
    }

    public String getSource() {
        return this.source;
    }

    public Integer getWeight() {
        return this.weight;
    }

    public Date getValidFrom() {
        return this.validFrom;
    }

    public Date getValidTo() {
        return this.validTo;
    }

    /**
     * Returns the list given at creation, not a copy, so every holder sees the same contents.
     */
    public List<StatsUserLinePassType> getAllowedPassTypes() {
        return this.allowedPassTypes;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("StatsUserLine{");
        sb.append("lineNumber='").append(this.lineNumber).append('\'');
        sb.append(", source='").append(this.source).append('\'');
        sb.append(", weight=").append(this.weight);
        sb.append(", validFrom=").append(this.validFrom);
        sb.append(", validTo=").append(this.validTo);
        sb.append(", allowedPassTypes=").append(this.allowedPassTypes);
        sb.append('}');
        return sb.toString();
    }
}
