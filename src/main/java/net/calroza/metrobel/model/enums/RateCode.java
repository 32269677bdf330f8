/*
 * Fare codes for the cash, general, university and elderly rates, with one equals-based check per
 * code.
 */
package net.calroza.metrobel.model.enums;

/**
 * Codigos de las tarifas
 */
public enum RateCode {
    CASH,
    GENERAL,
    UNIVERSITY,
    ELDERLY;


    public boolean isCash() {
        return CASH.equals(this);
    }

    public boolean isGeneral() {
        return GENERAL.equals(this);
    }

    public boolean isUniversity() {
        return UNIVERSITY.equals(this);
    }

    public boolean isElderly() {
        return ELDERLY.equals(this);
    }
}
