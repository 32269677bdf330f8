/*
 * Pass variant for reward-points entries. It reports a null balance, has enough balance for no
 * amount, and returns true only from isRewardPointsEntriesType.
 */
package net.calroza.metrobel.model;

public class RewardPointsEntriesPass extends Pass{

	@Override
	public String getBalance() {
		// Callers that format or concatenate the balance must handle this null.
		return null;
	}

	@Override
	public boolean hasEnoughBalance(Double amount) {
		return false;
	}
	
	@Override
	public boolean isRechargeableMoneyPassType() {
		return false;
	}

	@Override
	public boolean isMoneyPassType() {
		return false;
	}

	@Override
	public boolean isTripsPassType() {
		return false;
	}

	@Override
	public boolean isZCTPassType() {
		return false;
	}

	@Override
	public boolean isSlideWindowPassType() {
		return false;
	}

	@Override
	public boolean isRewardPointsEntriesType() {
		return true;
	}
	
}
