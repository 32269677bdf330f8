/*
 * Lists the states a cancellation request can be in. Each is-method compares a fixed constant with
 * this using equals, so calling one on a null reference throws instead of returning false.
 */
package net.calroza.metrobel.model.enums;

/**
 * Estado de la cancelación
 */
public enum CancellationRequestStatus {
	NO_CANCELLATION,
	PENDING,
	ERROR,
	SUCCESS,
	IN_PROGRESS,
	CANCELLATION_TITSA_PENDING_RECEIPT;

    public boolean isNoCancellation() {
        return NO_CANCELLATION.equals(this);
    }

    public boolean isPending() {
        return PENDING.equals(this);
    }

    public boolean isError() {
        return ERROR.equals(this);
    }

    public boolean isSuccess() {
        return SUCCESS.equals(this);
    }

    public boolean isInProgress() {
        return IN_PROGRESS.equals(this);
    }

    public boolean isCancellationTitsaPendingReceipt() {
        return CANCELLATION_TITSA_PENDING_RECEIPT.equals(this);
    }
}
