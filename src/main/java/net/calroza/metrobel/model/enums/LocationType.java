/*
 * Three location states (unknown, denied and located), each with its own equality check.
 */
package net.calroza.metrobel.model.enums;

public enum LocationType {
    UNKNOWN,
    DENIED,
    LOCATED;

    public boolean isUnknown() {return UNKNOWN.equals(this);}
    public boolean isDenied() {return DENIED.equals(this);}
    public boolean isLocated() {return LOCATED.equals(this);}
}
