/*
 * A Pass whose balance is a whole number of trips; of the six type flags it overrides, only
 * isTripsPassType returns true.
 */
package net.calroza.metrobel.model;

public class TripsPass extends Pass {

    protected Integer balance;
    protected Integer initialTrips;

    /**
     * Both getBalance and getInitialBalance call toString on the boxed field, so they throw
     * NullPointerException if the value was never set.
     */
    public String getBalance() {
        return balance.toString();
    }

    public boolean hasEnoughBalance(final Double ratePrice) {
        // Compares whole numbers: intValue drops any fraction of ratePrice, so a balance of 2
        // gives true for ratePrice 2.0 and false for 3.0; a null balance or ratePrice throws
        // NullPointerException.
        if(balance.intValue() >= ratePrice.intValue()) {
            return true;
        } else {
            return false;
        }
    }

    public String getInitialBalance() {
        return initialTrips.toString();
    }

    public Integer getInitialTrips() {
        return initialTrips;
    }

    public void setInitialTrips(Integer initialTrips) {
        this.initialTrips = initialTrips;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    @Override
    public boolean isMoneyPassType() {
        return false;
    }

    @Override
    public boolean isRechargeableMoneyPassType() {
        return false;
    }

    @Override
    public boolean isTripsPassType() {
        return true;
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
