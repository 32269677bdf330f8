/*
 * Pass with no balance: getBalance returns null, hasEnoughBalance returns false for every
 * ratePrice including null, and among the type flags only isZCTPassType returns true.
 */
package net.calroza.metrobel.model;

public class ZctPass extends Pass {

    public String getBalance() {
        return null;
    }

    public boolean hasEnoughBalance(final Double ratePrice) {
        return false;
    }

    public boolean isMoneyPassType() {
        return false;
    }

    @Override
    public boolean isRechargeableMoneyPassType() {
        return false;
    }

    public boolean isTripsPassType() {
        return false;
    }

    public boolean isZCTPassType() {
        return true;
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
