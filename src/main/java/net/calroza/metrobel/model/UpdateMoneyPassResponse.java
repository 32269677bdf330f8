/*
 * The pass-update response for a money pass. It adds a Double balance to UpdatePassResponse and
 * always reports PassTypeEnum.MONEY from getType.
 */
package net.calroza.metrobel.model;

import net.calroza.metrobel.model.enums.PassTypeEnum;

public class UpdateMoneyPassResponse extends UpdatePassResponse {

    private static final long serialVersionUID = 3918274650128374651L;

    private Double balance;

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    @Override
    public PassTypeEnum getType() {
        return PassTypeEnum.MONEY;
    }
}
