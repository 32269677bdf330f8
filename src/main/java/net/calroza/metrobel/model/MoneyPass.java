/*
 * Pass holding a money balance: the balance text and the balance check both work on the stored
 * amount, and of the six kind flags only isMoneyPassType answers true.
 */
package net.calroza.metrobel.model;

import net.calroza.metrobel.model.enums.RateCode;
import net.calroza.metrobel.utils.StringUtils;

public class MoneyPass extends Pass {

	protected Double			balance;

	private Double				initialMoney;

	private RateCode			rateCode;

	@Override
	public String getBalance(){
		// Appends the euro sign to the formatted amount; for display only.
		return StringUtils.formatDouble(balance)+" €";
	}

	@Override
	public boolean hasEnoughBalance(Double amount) {
		return balance >= amount;
	}

	public String getInitialBalance(){
		return StringUtils.formatDouble(initialMoney)+" €";
	}

	public Double getInitialMoney() {
		return initialMoney;
	}

	public void setInitialMoney(Double initialMoney) {
		this.initialMoney = initialMoney;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public RateCode getRateCode() {
		return rateCode;
	}

	public void setRateCode(RateCode rateCode) {
		this.rateCode = rateCode;
	}

	@Override
	public boolean isTripsPassType() {
		return false;
	}

	@Override
	public boolean isMoneyPassType() {
		return true;
	}

	@Override
	public boolean isRechargeableMoneyPassType() {
		return false;
	}

	@Override
	public boolean isSlideWindowPassType() {
		return false;
	}

	@Override
	public boolean isZCTPassType() {
		return false;

	}

	@Override
	public boolean isRewardPointsEntriesType() {
		return false;
	}

}
