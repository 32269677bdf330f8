package net.calroza.metrobel.model;

import net.calroza.metrobel.model.enums.RateCode;
import net.calroza.metrobel.utils.StringUtils;

/**
 * Pass whose value is a money balance. Of the pass-type flags below, only
 * isRechargeableMoneyPassType returns true.
 */
public class RechargeableMoneyPass extends Pass {

	/**
	 * Stored as given; nothing here checks balance against minMoney, maxMoney or step.
	 */
	private Double initialVariableMoney;
	private Double minMoney;
	private Double maxMoney;
	private Double step;
	/**
	 * No getter returns the raw value; getBalance() gives formatted text only.
	 */
	private Double balance;
	private RateCode rateCode;
	
	
	@Override
	public String getBalance() {
		// The euro sign is appended, after a space, to whatever formatDouble returns.
		return StringUtils.formatDouble(balance) + " €"; 
	}
	
	@Override
	public boolean hasEnoughBalance(Double amount){
		// Equal counts as enough: a balance of 5.0 and an amount of 5.0 give true. Both values are
		// unboxed, so a null balance or amount throws NullPointerException.
		return balance >= amount;
	}

	public String getInitialBalance(){
		return StringUtils.formatDouble(initialVariableMoney) + " €"; 
	}

	/**
	 * @return the initialVariableMoney
	 */
	public Double getInitialVariableMoney() {
		return initialVariableMoney;
	}

	/**
	 * @param initialVariableMoney the initialVariableMoney to set
	 */
	public void setInitialVariableMoney(Double initialVariableMoney) {
		this.initialVariableMoney = initialVariableMoney;
	}

	/**
	 * @return the minMoney
	 */
	public Double getMinMoney() {
		return minMoney;
	}

	/**
	 * @param minMoney the minMoney to set
	 */
	public void setMinMoney(Double minMoney) {
		this.minMoney = minMoney;
	}

	/**
	 * @return the maxMoney
	 */
	public Double getMaxMoney() {
		return maxMoney;
	}

	/**
	 * @param maxMoney the maxMoney to set
	 */
	public void setMaxMoney(Double maxMoney) {
		this.maxMoney = maxMoney;
	}

	/**
	 * @return the step
	 */
	public Double getStep() {
		return step;
	}

	/**
	 * @param step the step to set
	 */
	public void setStep(Double step) {
		this.step = step;
	}

	/**
	 * @param balance the balance to set
	 */
	public void setBalance(Double balance) {
		this.balance = balance;
	}

	/**
	 * @return the rateCode
	 */
	public RateCode getRateCode() {
		return rateCode;
	}

	/**
	 * @param rateCode the rateCode to set
	 */
	public void setRateCode(RateCode rateCode) {
		this.rateCode = rateCode;
	}

	@Override
	public boolean isRechargeableMoneyPassType() {
		
		return true;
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
		return false;
	}
	
	
}
