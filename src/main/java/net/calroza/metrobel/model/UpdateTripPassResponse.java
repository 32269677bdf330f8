/*
 * The pass-update response for a trip pass. Its balance is an Integer, unlike the Double of the
 * money variants, and getType always reports PassTypeEnum.TRIPS.
 */
package net.calroza.metrobel.model;

import net.calroza.metrobel.model.enums.PassTypeEnum;

public class UpdateTripPassResponse extends UpdatePassResponse {

    private static final long serialVersionUID = 7461029384756102938L;

    private Integer balance;

    public Integer getBalance() {
        return balance;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    @Override
    public PassTypeEnum getType() {
        return PassTypeEnum.TRIPS;
    }
}
