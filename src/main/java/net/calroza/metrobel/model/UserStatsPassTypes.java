/*
 * Read-only bundle of per-user pass-type statistics for one transaction: instance passes the five
 * values to the private constructor, and the getters return them as stored. The list and the
 * StatsAntifraud object are kept by reference, so a caller that later changes the list it passed
 * in also changes what getStatsPassTypes returns.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;
import java.util.List;

public class UserStatsPassTypes implements Serializable {

    private static final long serialVersionUID = -1L;

    /**
     * A Long here, unlike the String transactionId in TempReceipt and UpdateTempReceiptResponse,
     * so values moving between them need a conversion.
     */
    private Long transactionId;
    private Integer hash;
    private Long gapMillis;
    private StatsAntifraud statsAntifraud;
    private List<StatsPassType> statsPassTypes;

    private UserStatsPassTypes(final Long transactionId,
                    final Integer hash, final Long gapMillis, final StatsAntifraud statsAntifraud,
                    final List<StatsPassType> statsPassTypes) {
        this.transactionId = transactionId;
        this.hash = hash;
        this.gapMillis = gapMillis;
        this.statsAntifraud = statsAntifraud;
        this.statsPassTypes = statsPassTypes;
    }

    public static UserStatsPassTypes instance(final Long transactionId, final Integer hash,
                    final Long gapMillis, final StatsAntifraud statsAntifraud,
                    final List<StatsPassType> statsPassTypes) {
        return new UserStatsPassTypes(transactionId, hash, gapMillis, statsAntifraud, statsPassTypes);
    }

    public Long getTransactionId() {
        return transactionId;
    }

    public Integer getHash() {
        return hash;
    }

    public Long getGapMillis() {
        return gapMillis;
    }

    public StatsAntifraud getStatsAntifraud() {
        return statsAntifraud;
    }

    public List<StatsPassType> getStatsPassTypes() {
        return statsPassTypes;
    }

    @Override
    public String toString() {
        // The list is printed through its own toString, so each StatsPassType appears as its
        // toString renders it, and a null list prints as null.
        final StringBuffer sb = new StringBuffer("UserStatsPassTypes{");
        sb.append("transactionId=").append(transactionId);
        sb.append(", hash=").append(hash);
        sb.append(", gapMillis=").append(gapMillis);
        sb.append(", statsAntifraud='").append(statsAntifraud);
        sb.append("', statsPassTypes=").append(statsPassTypes);
        sb.append('}');
        return sb.toString();
    }
}
