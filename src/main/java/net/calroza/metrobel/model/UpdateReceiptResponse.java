/*
 * Immutable pair of a receipt number and a checkout status, built only through instance, with
 * toString giving a compact form for logs.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;

import net.calroza.metrobel.model.enums.CheckoutStatus;

public class UpdateReceiptResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String receiptNumber;
    private CheckoutStatus checkoutStatus;

    private UpdateReceiptResponse(final String receiptNumber, final CheckoutStatus checkoutStatus) {
        this.receiptNumber = receiptNumber;
        this.checkoutStatus = checkoutStatus;
    }

    public static UpdateReceiptResponse instance(final String receiptNumber, final CheckoutStatus checkoutStatus) {
        return new UpdateReceiptResponse(receiptNumber, checkoutStatus);
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public CheckoutStatus getCheckoutStatus() {
        return checkoutStatus;
    }

    @Override
    public String toString() {
        // For receiptNumber R1 and a null status this yields
        // UpdateReceiptResponse{receiptNumber='R1', checkoutStatus=null}; the quote opened after
        // the number label is closed at the start of the status label.
        final StringBuffer sb = new StringBuffer("UpdateReceiptResponse{");
        sb.append("receiptNumber='").append(receiptNumber);
        sb.append("', checkoutStatus=").append(checkoutStatus);
        sb.append('}');
        return sb.toString();
    }
}
