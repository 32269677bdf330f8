/*
 * Maps each pass kind to a fixed string code and back. The static block fills a lookup from every
 * constant's code, so get turns a code such as "TripsPass" into TRIPS.
 */
package net.calroza.metrobel.model.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Tipos de Tarjetas
 */
public enum  PassTypeEnum {

    /**
     * Tarjeta Monedero
     */
    MONEY("MoneyPass"),
    /**
     * Tarjeta Monedero Recargable
     */
    RECHARGEABLE_MONEY("RechargeableMoneyPass"),
    /**
     * Tarjeta Viajes
     */
    TRIPS("TripsPass"),
    /**
     * Tarjeta de Ventana deslizante
     */
    SLIDE_WINDOW("SlideWindowPass"),
    /**
     * No definido
     */
    UNDEFINED("Undefined");

    /**
     * Filled once when the class loads. The five codes are all distinct, so no constant overwrites
     * another.
     */
    private final static Map<String, PassTypeEnum> BY_CODE;

    static {
        BY_CODE = new HashMap<String, PassTypeEnum>();

        for (PassTypeEnum e: values()) {
            BY_CODE.put(e.getCode(), e);
        }
    }

    private final String code;

    PassTypeEnum(String code) {
        this.code = code;
    }

    /**
     * Obtiene el valor de la constante
     * @return {@link String}
     */
    public String getCode() {return code;}

    public boolean isMoneyPass() {
        return MONEY.equals(this);
    }

    public boolean isRechargeableMoneyPass() {
        return RECHARGEABLE_MONEY.equals(this);
    }

    public boolean IsTripsPass() {
        return TRIPS.equals(this);
    }

    public boolean isSlideWindowPass() {
        return SLIDE_WINDOW.equals(this);
    }

    /**
     * Returns null for any code not listed, and for null, because HashMap lookups miss rather than
     * throw. Matching is case-sensitive.
     */
    public static PassTypeEnum get(String code) {
        return BY_CODE.get(code);
    }
}
