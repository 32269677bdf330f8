/*
 * The five states of a check-out request. Each isX method compares this constant with one state,
 * which lets callers test a status without naming the constant. For an enum, equals is identity,
 * so each check is exact.
 */
package net.calroza.metrobel.model.enums;

/**
 * Estado de la petición de check-out.
 */
public enum CheckoutCancellationRequestStatus {
	NO_CHECKOUT,
	PENDING,
	ERROR,
	SUCCESS,
	IN_PROGRESS;

    public boolean isNoCheckout() {
        return NO_CHECKOUT.equals(this);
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
}
