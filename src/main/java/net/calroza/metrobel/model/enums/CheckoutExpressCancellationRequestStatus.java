package net.calroza.metrobel.model.enums;

/**
 * Estado de la petición de check-out exprés. Las constantes tienen los mismos nombres que
 * CheckoutCancellationRequestStatus, porque se pasa de una a otra por name()/valueOf().
 */
public enum CheckoutExpressCancellationRequestStatus {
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
