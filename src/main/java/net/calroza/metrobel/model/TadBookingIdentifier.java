/*
 * Serializable name-value pair with final fields, created through instance or by a subclass
 * through the protected constructor. It defines no equals or hashCode, so two instances holding
 * the same pair are equal only if they are the same object.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;

public class TadBookingIdentifier implements Serializable {

    private static final long serialVersionUID = 0x1L;

    private final String paramName;
    private final String paramValue;


    protected TadBookingIdentifier(String paramName, String paramValue) {
        this.paramName = paramName;
        this.paramValue = paramValue;
    }

    public static TadBookingIdentifier instance(String paramName, String paramValue) {
        return new TadBookingIdentifier(paramName, paramValue);
    }

    public String getParamName() {
        return this.paramName;
    }

    public String getParamValue() {
        return this.paramValue;
    }

}
