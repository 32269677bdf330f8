/*
 * Specialises Pass for a pass whose balance is an expiry date rather than an amount. It shows that
 * date, judges sufficiency by comparing it with the current time, and answers false to each type
 * check except the slide window one.
 */
package net.calroza.metrobel.model;

import java.util.Date;

import net.calroza.metrobel.utils.StringUtils;

public class SlideWindowPass extends Pass {

    @Override
    public String getBalance() {
        // A null expiry is shown as a dash. Any other expiry is formatted through
        // StringUtils.formatDateShort.
        if (this.getExpires()==null){
            return "-";
        }else {
            return StringUtils.formatDateShort(this.getExpires());
        }
    }

    @Override
    public boolean hasEnoughBalance(Double amount){
        // The amount argument is ignored, and a null expiry returns true. Otherwise the pass
        // qualifies only while its expiry is strictly after now, so an expiry equal to the current
        // millisecond returns false.
        if (this.getExpires()==null){
            return true;
        }else {
            return this.getExpires().after(new Date(System.currentTimeMillis()));
        }
    }

    @Override
    public boolean isTripsPassType(){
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
    public boolean isRewardPointsEntriesType() {
        return false;
    }

    @Override
    public boolean isZCTPassType() {
        return false;
    }

    /**
     * Es slide window
     */
    @Override
    public boolean isSlideWindowPassType(){
        return true;
    }
}
