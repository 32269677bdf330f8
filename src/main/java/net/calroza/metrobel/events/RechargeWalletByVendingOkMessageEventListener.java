package net.calroza.metrobel.events;

public interface RechargeWalletByVendingOkMessageEventListener extends
		EventListener {

	public static final String EVENT = "RechargeWalletByVendingOkMessageEvent";

	/**
	 * walletBalance is a boxed Double that may be null, and message arrives as an unparsed string.
	 */
	public void onRechargeWalletByVendingOkMessage(Double walletBalance,
			String message);

}
