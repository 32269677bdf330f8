/*
 * Serializable holder of two Base64 image strings and a list of verification codes, with no
 * setters. It can only be created through the static instance factory, because the constructor is
 * private. The constructor stores each argument as given and the getters return those same
 * references, so the list is shared with whoever supplied it.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;
import java.util.List;

public class StatsAntifraud implements Serializable {

    /**
     * A fixed serialVersionUID of -1 means serialized instances deserialize only into a class
     * declaring the same value.
     */
    private static final long serialVersionUID = -1;

    private String antifraudImageBase64;
    private String antifraudImageInvertedBase64;
    private List<VerificationCode> verificationCodesTitsa;

    private StatsAntifraud(String antifraudImageBase64, String antifraudImageInvertedBase64, List<VerificationCode> verificationCodesTitsa) {
        this.antifraudImageBase64 = antifraudImageBase64;
        this.antifraudImageInvertedBase64 = antifraudImageInvertedBase64;
        this.verificationCodesTitsa = verificationCodesTitsa;
    }

    public static StatsAntifraud instance(String antifraudImageBase64, String antifraudImageInvertedBase64, List<VerificationCode> verificationCodesTitsa) {
        return new StatsAntifraud(antifraudImageBase64, antifraudImageInvertedBase64, verificationCodesTitsa);
    }

    public String getAntifraudImageBase64() {
        return this.antifraudImageBase64;
    }

    public String getAntifraudImageInvertedBase64() {
        return this.antifraudImageInvertedBase64;
    }

    public List<VerificationCode> getVerificationCodesTitsa() {
        return this.verificationCodesTitsa;
    }

    @Override
    public String toString() {
        // Both Base64 strings are appended in full, so the printed length grows with the image
        // size.
        final StringBuffer sb = new StringBuffer("StatsAntifraud{");
        sb.append("antifraudImageBase64='").append(this.antifraudImageBase64).append('\'');
        sb.append(", antifraudImageInvertedBase64='").append(this.antifraudImageInvertedBase64).append('\'');
        sb.append(", verificationCodesTitsa=").append(this.verificationCodesTitsa);
        sb.append('}');
        return sb.toString();
    }

}
