/*
 * Observer callback for wallet balance changes; EVENT holds its name string.
 */
package net.calroza.metrobel.events;

public interface WalletBalanceChangeEventListener extends EventListener{
	
	public static final String EVENT = "WalletBalanceChangeEventListener";
	
	public void onWalletBalanceChange();
}
