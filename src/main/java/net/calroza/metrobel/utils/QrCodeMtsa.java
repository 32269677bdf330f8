/*
 * Wraps a QR code string that is accepted only when it is non-null, exactly ten characters long
 * and starts with the lowercase prefix "mtsa". The constructor enforces these rules by throwing
 * IllegalArgumentException, and isMtsaQRCode reuses the constructor, turning any exception into
 * false.
 */
package net.calroza.metrobel.utils;

public class QrCodeMtsa {

    public static boolean isMtsaQRCode(String qrCode) {
        try {
            new QrCodeMtsa(qrCode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static final String MTSA_PREFIX = "mtsa";

    private final String code;

    public QrCodeMtsa(String code) {
        if (code == null) {
            throw new IllegalArgumentException("The QR Code must not be null");
        }
        if (code.length() != 10) {
            throw new IllegalArgumentException("The QR Code length must be 10 characters");
        }
        if (!code.startsWith(MTSA_PREFIX)) {
            throw new IllegalArgumentException("The QR Code must be a mtsa code");
        }
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "QRCode [code=" + code + "]";
    }

}
