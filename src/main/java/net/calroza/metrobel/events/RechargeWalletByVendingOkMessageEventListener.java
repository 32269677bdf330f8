package net.calroza.metrobel.events;

public interface RechargeWalletByVendingOkMessageEventListener extends
		EventListener {

	public static final String EVENT = "RechargeWalletByVendingOkMessageEvent";

	/**
	 * amount is a boxed Double that may be null, and dateTime arrives as an unparsed string.
	 */
	public void onRechargeWalletByVendingOkMessage(Double amount,
			String dateTime);

}
