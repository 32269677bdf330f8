package net.calroza.metrobel.model.enums;

/**
 * Estado del check-out de un recibo. El nombre de la constante se guarda en el JSON del recibo
 * ("checkoutStatus") y lo envía el servidor.
 */
public enum CheckoutStatus {
	NOT_REQUIRED,
	PENDING,
	PENDING_REQUEST,
	COMPLETED,
	EXPIRED;

    public boolean isNotRequired() {
        return NOT_REQUIRED.equals(this);
    }

    public boolean isPending() {
        return PENDING.equals(this);
    }

    public boolean isPendingRequest() {
        return PENDING_REQUEST.equals(this);
    }

    public boolean isCompleted() {
        return COMPLETED.equals(this);
    }

    public boolean isExpired() {
        return EXPIRED.equals(this);
    }
}
