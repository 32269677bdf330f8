/*
 * Receipt for a money fare. It keeps the rate price and the total as numbers, exposes each both
 * raw and as text with the euro sign, and reports its type as "MoneyReceipt".
 */
package net.calroza.metrobel.model;

import net.calroza.metrobel.utils.StringUtils;

public class MoneyReceipt extends Receipt {

	protected Double		ratePrice;

	protected Double		totalAmount;

	@Override
	public String getRatePrice() {
		return StringUtils.formatDouble(ratePrice) + " €";
	}

	public Double getRatePriceDouble() {
		return ratePrice;
	}

	@Override
	public String getTotalAmount() {
		return StringUtils.formatDouble(totalAmount) + " €";
	}

	public Double getTotalAmountDouble() {
		return totalAmount;
	}

	public void setRatePrice(Double ratePrice) {
		this.ratePrice = ratePrice;
	}

	public void setTotalAmount(Double totalAmount) {
		this.totalAmount = totalAmount;
	}

	@Override
	public String getType() {
		return "MoneyReceipt";
	}
}
