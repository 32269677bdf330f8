/*
 * Serializable display triple of a show flag, a label and a style string, with final fields set
 * through instance or a subclass constructor. Nothing ties show to whether label is null or empty.
 * With no equals defined, comparison is by identity.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;

public class TadBookingStateLabel implements Serializable {

    private static final long serialVersionUID = 0x1L;

    private final boolean show;
    private final String label;
    private final String style;


    protected TadBookingStateLabel(boolean show, String label, String style) {
        this.show = show;
        this.label = label;
        this.style = style;
    }

    public static TadBookingStateLabel instance(boolean show, String label, String style) {
        return new TadBookingStateLabel(show, label, style);
    }

    public boolean isShow() {
        return show;
    }

    public String getLabel() {
        return this.label;
    }

    public String getStyle() {
        return this.style;
    }

}
