/*
 * Immutable pair of a temporary-receipt transaction id and a checkout status, created through
 * instance; its transactionId is a String, the same type TempReceipt uses.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;

import net.calroza.metrobel.model.enums.CheckoutStatus;

public class UpdateTempReceiptResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String transactionId;
    private CheckoutStatus checkoutStatus;

    private UpdateTempReceiptResponse(final String transactionId, final CheckoutStatus checkoutStatus) {
        this.transactionId = transactionId;
        this.checkoutStatus = checkoutStatus;
    }

    public static UpdateTempReceiptResponse instance(final String transactionId, final CheckoutStatus checkoutStatus) {
        return new UpdateTempReceiptResponse(transactionId, checkoutStatus);
    }

    public String getTransactionId() {
        return transactionId;
    }

    public CheckoutStatus getCheckoutStatus() {
        return checkoutStatus;
    }

    @Override
    public String toString() {
        // For transactionId T9 and a null status the output is
        // UpdateReceiptResponse{transactionId='T9', checkoutStatus=null}, using the label text
        // given here.
        final StringBuffer sb = new StringBuffer("UpdateReceiptResponse{");
        sb.append("transactionId='").append(transactionId);
        sb.append("', checkoutStatus=").append(checkoutStatus);
        sb.append('}');
        return sb.toString();
    }
}
