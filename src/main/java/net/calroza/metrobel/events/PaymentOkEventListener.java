package net.calroza.metrobel.events;

public interface PaymentOkEventListener extends EventListener {

	public static final String EVENT = "PaymentOkEvent";

	/**
	 * quantity and oldWallet are boxed Doubles and may be null, so unbox them with care.
	 */
	public void onPaymentOk(String paymentSystemUrl, String paymentOrderPostData,
			Double quantity, Double oldWallet);

}
