/*
 * Receipt whose price and total are whole numbers, offered both as Strings and as raw Integers,
 * with getType reporting the fixed label TripsReceipt.
 */
package net.calroza.metrobel.model;

public class TripsReceipt extends Receipt {

    protected Integer ratePrice;
    protected Integer totalAmount;

    /**
     * String getters call toString and throw NullPointerException when unset, whereas the Integer
     * getters return null instead.
     */
    public String getRatePrice() {
        return ratePrice.toString();
    }

    public String getTotalAmount() {
        return totalAmount.toString();
    }

    public Integer getRatePriceInteger() {
        return ratePrice;
    }

    public Integer getTotalAmountInteger() {
        return totalAmount;
    }

    public void setRatePrice(Integer ratePrice) {
        this.ratePrice = ratePrice;
    }

    public void setTotalAmount(Integer totalAmount) {
        this.totalAmount = totalAmount;
    }

    @Override
    public String getType() {
        return "TripsReceipt";
    }

}
