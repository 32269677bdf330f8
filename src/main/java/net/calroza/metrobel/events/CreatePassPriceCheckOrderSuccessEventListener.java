package net.calroza.metrobel.events;

public interface CreatePassPriceCheckOrderSuccessEventListener
		extends java.util.EventListener {

	public static final String EVENT = "CreatePassPriceCheckOrderSuccessEvent";

	/**
	 * passPrice is a boxed Double, so it may be null. Unbox it only after checking.
	 */
	public void onCreatePassPriceCheckOrderSuccess(String orderId, Double passPrice);

}
