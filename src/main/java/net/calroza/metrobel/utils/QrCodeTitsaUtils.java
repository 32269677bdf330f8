package net.calroza.metrobel.utils;

public class QrCodeTitsaUtils {
    /**
     * Utility method to check that is a valid rich code
     *
     * @param qrCode to be verified
     * @return true if is a rich QR code
     */
    public static boolean isQrCodeTitsaRich(String qrCode) {
        // This check keeps null and malformed codes from throwing in the constructor below.
        if (!QrCodeTitsa.isTitsaQRCode(qrCode)) {
            return false;
        }
        QrCodeTitsa qrCodeTitsa = new QrCodeTitsa(qrCode);
        return qrCodeTitsa.isRichQRCode();
    }

    public static String richQrLine(QrCodeTitsa qrCodeTitsa) {
        // Replaces the first line digit with 7, so "0123" becomes "7123".
        return "7" + qrCodeTitsa.extractLineNumber().substring(1);
    }
}
