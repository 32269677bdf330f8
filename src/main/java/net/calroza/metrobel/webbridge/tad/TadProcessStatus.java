/*
 * Lists the outcomes a callback can report; each code equals its constant's name.
 */
package net.calroza.metrobel.webbridge.tad;

public enum TadProcessStatus {

    SUCCESS("SUCCESS"),
    CANCELLED("CANCELLED"),
    ERROR("ERROR");

    private final String code;

    TadProcessStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
