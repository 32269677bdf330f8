/*
 * Update result for a slide-window pass: getType always returns SLIDE_WINDOW, and the expiry is
 * carried as an already formatted String set by the caller, so no date parsing or formatting
 * happens here.
 */
package net.calroza.metrobel.model;

import net.calroza.metrobel.model.enums.PassTypeEnum;

public class UpdateSlideWindowPassResponse extends UpdatePassResponse {

    private static final long serialVersionUID = 5427615736381117116L;

    private String expiresFormatted;

    public String getExpiresFormatted() {
        return expiresFormatted;
    }

    public void setExpiresFormatted(String expiresFormatted) {
        this.expiresFormatted = expiresFormatted;
    }

    @Override
    public PassTypeEnum getType() {
        return PassTypeEnum.SLIDE_WINDOW;
    }
}
