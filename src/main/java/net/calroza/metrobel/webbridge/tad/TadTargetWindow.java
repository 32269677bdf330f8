package net.calroza.metrobel.webbridge.tad;

/**
 * Constants are lowercase so that valueOf matches the raw callback values.
 */
public enum TadTargetWindow {

    home("home"),
    tad("tad");

    private final String code;

    TadTargetWindow(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
