/*
 * Declares three boolean checks an implementation runs on a QR code string.
 */
package net.calroza.metrobel.validator;

public interface QrCodeValidator {
    boolean isValid(String qrCode);

    boolean isValidCheckoutQr(String qrCode);

    boolean isValidProfileVerificationQr(String qrCode);
}
