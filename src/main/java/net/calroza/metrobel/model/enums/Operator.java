/*
 * Names the three transport operators and gives one boolean check per operator, each comparing
 * with equals against this.
 */
package net.calroza.metrobel.model.enums;

/**
 * Operadores de transporte
 */
public enum Operator {
    MTSA,
    TITSA,
    VIAMOVIL;

    public boolean isMtsa() {
        return MTSA.equals(this);
    }

    public boolean isTitsa() {
        return TITSA.equals(this);
    }

    public boolean isViamovil() {
        return VIAMOVIL.equals(this);
    }


}
