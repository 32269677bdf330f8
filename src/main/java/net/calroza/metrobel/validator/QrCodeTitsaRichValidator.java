/*
 * Adapts the Titsa rich-code check to QrCodeValidator. Only isValid checks anything; the checkout
 * and profile-verification checks always answer false.
 */
package net.calroza.metrobel.validator;

import net.calroza.metrobel.utils.QrCodeTitsaUtils;

public class QrCodeTitsaRichValidator implements QrCodeValidator{

    @Override
    public boolean isValid(String qrCode) {
        return QrCodeTitsaUtils.isQrCodeTitsaRich(qrCode);
    }

    @Override
    public boolean isValidCheckoutQr(String qrCode) {
        return false;
    }

    @Override
    public boolean isValidProfileVerificationQr(String qrCode) {
        return false;
    }
}
