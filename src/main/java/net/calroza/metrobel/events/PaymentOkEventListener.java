package net.calroza.metrobel.events;

public interface PaymentOkEventListener extends EventListener {

	public static final String EVENT = "PaymentOkEvent";

	/**
	 * amount and newBalance are boxed Doubles and may be null, so unbox them with care.
	 */
	public void onPaymentOk(String transactionId, String authorisationCode,
			Double amount, Double newBalance);

}
