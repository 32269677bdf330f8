/*
 * Serializable bundle built through the static instance factory. It groups a PassType with two
 * receipt QR strings, a default rate and a list of StatsRate entries. The private constructor
 * stores each argument without null checks, and the getters return the same references it
 * received.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;
import java.util.List;

public class StatsPassType implements Serializable {

    private static final long serialVersionUID = -1;

    private PassType passType;
    private String receiptQrMtsa;
    private String receiptQrTitsa;
    /**
     * The Dto suffix belongs only to these field and getter names. The stored values are the model
     * types PassTypeDefaultRate and StatsRate.
     */
    private PassTypeDefaultRate passTypeDefaultRateDto;
    private List<StatsRate> statsRatesDto;

    private StatsPassType(PassType passType, String receiptQrMtsa, String receiptQrTitsa, PassTypeDefaultRate passTypeDefaultRateDto, List<StatsRate> statsRatesDto) {
        this.passType = passType;
        this.receiptQrMtsa = receiptQrMtsa;
        this.receiptQrTitsa = receiptQrTitsa;
        this.passTypeDefaultRateDto = passTypeDefaultRateDto;
        this.statsRatesDto = statsRatesDto;
    }

    /**
     * This factory is the only way to create an instance from outside. Its two QR arguments are
     * both String and are stored in order, so swapping them compiles without error and goes
     * unnoticed.
     */
    public static StatsPassType instance(PassType passType, String receiptQrMtsa, String receiptQrTitsa, PassTypeDefaultRate passTypeDefaultRateDto, List<StatsRate> statsRatesDto) {
        return new StatsPassType(passType, receiptQrMtsa, receiptQrTitsa, passTypeDefaultRateDto, statsRatesDto);
    }

    public PassType getPassType() {
        return this.passType;
    }

    public String getReceiptQrMtsa() {
        return this.receiptQrMtsa;
    }

    public String getReceiptQrTitsa() {
        return this.receiptQrTitsa;
    }

    public PassTypeDefaultRate getPassTypeDefaultRateDto() {
        return this.passTypeDefaultRateDto;
    }

    public List<StatsRate> getStatsRatesDto() {
        return this.statsRatesDto;
    }

    @Override
    public String toString() {
        // Relies on the nested types' own toString for passType, the default rate and each list
        // element. A null prints as null.
        final StringBuffer sb = new StringBuffer("StatsPassType{");
        sb.append("passType=").append(this.passType);
        sb.append(", receiptQrMtsa='").append(this.receiptQrMtsa).append('\'');
        sb.append(", receiptQrTitsa='").append(this.receiptQrTitsa).append('\'');
        sb.append(", passTypeDefaultRateDto=").append(this.passTypeDefaultRateDto);
        sb.append(", statsRatesDto=").append(this.statsRatesDto);
        sb.append('}');
        return sb.toString();
    }
}
