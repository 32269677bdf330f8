/*
 * Decodes a TAD QR code and slices the result into fixed-width text fields. The constructor drops
 * the first input character, Base64-decodes the rest, prepends "D" and requires 137 characters in
 * total; isTadQRCode reports whether that succeeds. Each extract method then reads a fixed
 * substring range. The Formatted variants strip leading zeros and parse numbers where needed.
 */
package net.calroza.metrobel.utils;

import android.util.Base64;

public class QrCodeTad {

    public static boolean isTadQRCode(String qrCode) {
        try {
            new QrCodeTad(qrCode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static final int TAD_QR_CODE_LENGTH = 137;
    private static final String TAD_PREFIX = "D";
    private final String code;

    public QrCodeTad(String qrCode) {
        if (qrCode == null) {
            throw new IllegalArgumentException("The QR Code must not be null");
        }

        // Base64.decode throws IllegalArgumentException on malformed input, and substring(1)
        // throws on an empty string; isTadQRCode catches both.
        final byte[] tadCodeBytes = Base64.decode(qrCode.substring(1), Base64.NO_WRAP);
        String tadCode = String.format("%s%s", TAD_PREFIX, new String(tadCodeBytes));

        // The decoded bytes must yield 136 characters so that, with the prefix, every fixed field
        // range up to index 137 stays in bounds.
        if (tadCode.length() != TAD_QR_CODE_LENGTH) {
            throw new IllegalArgumentException(String.format("The QR Code length must be %d characters", TAD_QR_CODE_LENGTH));
        }
        if (!tadCode.startsWith(TAD_PREFIX)) {
            throw new IllegalArgumentException("The QR Code must be a TAD code");
        }
        this.code = tadCode;
    }

    public String getCode() {
        return code;
    }

    public String extractTadPrefix() {
        return this.code.substring(0, 1);
    }

    public String extractTadName() {
        return this.code.substring(1, 41);
    }

    public String extractFormattedTadName() {
        // Only leading zeros are removed, so "0000ACME" becomes "ACME"; a field of all zeros
        // becomes empty.
        return extractTadName().replaceFirst("^0+", "");
    }

    public String extractTadNif() {
        return this.code.substring(41, 50);
    }

    public String extractTadPhone() {
        return this.code.substring(50, 59);
    }

    public String extractTadLicense() {
        return this.code.substring(59, 69);
    }

    public String extractFormattedTadLicense() {
        return extractTadLicense().replaceFirst("^0+", "");
    }

    public String extractTadZone() {
        return this.code.substring(69, 71);
    }

    public String extractTadTerminalDate() {
        return this.code.substring(71, 87);
    }

    public Long extractFormattedTadTerminalDate() {
        // An all-zero date field becomes an empty string, and Long.valueOf then throws
        // NumberFormatException; the same holds for both location parsers.
        return Long.valueOf(extractTadTerminalDate().replaceFirst("^0+", ""));
    }

    public String extractBookingReference() {
        return this.code.substring(87, 93);
    }

    public String extractTadLocationX() {
        return this.code.substring(93, 103);
    }

    public Double extractFormattedTadLocationX() {
        return Double.valueOf(extractTadLocationX().replaceFirst("^0+", ""));
    }

    public String extractTadLocationY() {
        return this.code.substring(103, 113);
    }

    public Double extractFormattedTadLocationY() {
        return Double.valueOf(extractTadLocationY().replaceFirst("^0+", ""));
    }

    public String extractTadQrSignature() {
        return this.code.substring(113, 137);
    }

    @Override
    public String toString() {
        return "QRCode [code=" + this.code + "]";
    }

}
