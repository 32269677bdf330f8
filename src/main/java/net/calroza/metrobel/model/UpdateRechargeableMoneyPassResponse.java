/*
 * The pass-update response for a rechargeable money pass. It adds a Double balance to
 * UpdatePassResponse and always reports PassTypeEnum.RECHARGEABLE_MONEY from getType.
 */
package net.calroza.metrobel.model;

import net.calroza.metrobel.model.enums.PassTypeEnum;

public class UpdateRechargeableMoneyPassResponse extends UpdatePassResponse {

    private static final long serialVersionUID = -2841937465019283746L;

    private Double balance;

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    @Override
    public PassTypeEnum getType() {
        return PassTypeEnum.RECHARGEABLE_MONEY;
    }
}
