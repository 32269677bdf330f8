/*
 * Price kinds, each paired with the unit shown next to an amount. MONEY and VARIABLE share the
 * euro sign, so the currency alone cannot tell them apart.
 */
package net.calroza.metrobel.model.enums;

/**
 * Tipos de precio
 */
public enum PriceType {
    MONEY("€"),
    POINTS("ten+"),
    VARIABLE("€"),
    ;

    private final String currency;

    PriceType(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {return currency;}

    public boolean isMoney() {return MONEY.equals(this);}
    public boolean isPoints() {return POINTS.equals(this);}
    public boolean isVariable() {return VARIABLE.equals(this);}
}
