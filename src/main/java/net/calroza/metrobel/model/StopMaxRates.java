/*
 * Value object for one stop on a line and direction, holding the stop's position and four
 * last-stop fares as BigDecimal. Every field is final and is set once in the public constructor.
 * There is no factory and no setter. Unlike the Stats classes, it does not implement Serializable.
 */
package net.calroza.metrobel.model;

import java.math.BigDecimal;

public class StopMaxRates {

    private final String lineNumber;
    private final String direction;
    private final String stopName;
    /**
     * stopOrder and originStop are adjacent boxed Integers. They may be null, and swapping them in
     * the constructor call compiles unnoticed.
     */
    private final Integer stopOrder;
    private final Integer originStop;
    /**
     * Compare these fares with compareTo, not equals. BigDecimal.equals also compares scale, so
     * 1.5 and 1.50 are unequal under equals but equal under compareTo.
     */
    private final BigDecimal lastStopCashRate;
    private final BigDecimal lastStopMoneyPassRate;
    private final BigDecimal lastStopUniversityRate;
    private final BigDecimal lastStopElderlyRate;

    public StopMaxRates(String lineNumber, String direction, String stopName, Integer stopOrder, Integer originStop, BigDecimal lastStopCashRate, BigDecimal lastStopMoneyPassRate, BigDecimal lastStopUniversityRate, BigDecimal lastStopElderlyRate) {
        this.lineNumber = lineNumber;
        this.direction = direction;
        this.stopName = stopName;
        this.stopOrder = stopOrder;
        this.originStop = originStop;
        this.lastStopCashRate = lastStopCashRate;
        this.lastStopMoneyPassRate = lastStopMoneyPassRate;
        this.lastStopUniversityRate = lastStopUniversityRate;
        this.lastStopElderlyRate = lastStopElderlyRate;
    }

    public String getLineNumber() {
        return this.lineNumber;
    }

    public String getDirection() {
        return this.direction;
    }

    public String getStopName() {
        return this.stopName;
    }

    public Integer getStopOrder() {
        return this.stopOrder;
    }

    public Integer getOriginStop() {
        return this.originStop;
    }

    public BigDecimal getLastStopCashRate() {
        return this.lastStopCashRate;
    }

    public BigDecimal getLastStopMoneyPassRate() {
        return this.lastStopMoneyPassRate;
    }

    public BigDecimal getLastStopUniversityRate() {
        return this.lastStopUniversityRate;
    }

    public BigDecimal getLastStopElderlyRate() {
        return this.lastStopElderlyRate;
    }

    @Override
    public String toString() {
        // Builds the text in one StringBuilder chain. Only the three String fields are quoted, the
        // numbers are printed bare, and null fields print as null.
        return new StringBuilder().append("StopMaxRates{").append("lineNumber='").append(this.lineNumber).append('\'').append(", direction='").append(this.direction).append('\'').append(", stopName='").append(this.stopName).append('\'').append(", stopOrder=").append(this.stopOrder).append(", originStop=").append(this.originStop).append(", lastStopCashRate=").append(this.lastStopCashRate).append(", lastStopMoneyPassRate=").append(this.lastStopMoneyPassRate).append(", lastStopUniversityRate=").append(this.lastStopUniversityRate).append(", lastStopElderlyRate=").append(this.lastStopElderlyRate).append('}').toString();
    }

}
