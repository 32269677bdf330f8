package net.calroza.metrobel.validator;

public class QrCodeValidatorImpl implements QrCodeValidator {
    private static final String STATIC_CHECKOUT_QR = "T500000000";
    private static final String DYNAMIC_CHECKOUT_QR_CODE_ALLOWED_REGULAR_EXPRESSION = "\\AT5[0-9]{34}\\z";
    private static final String QR_CODE_ALLOWED_REGULAR_EXPRESSION = "\\A[a-zA-Z0-9_]{5}[0-9]{5}\\z";
    private static final String PROFILE_VERIFICATION_QR_EXPRESSION = "\\AT6[0-9]{8}\\z";
    /**
     * This is 1 + 184: a 136-byte payload Base64-encodes with padding to 184 characters, and with
     * the prefix it gives QrCodeTad's 137.
     */
    private static final int TAD_QR_BASE64_CODE_LENGTH = 185;
    private static final int DYNAMIC_QR_CODE_LENGTH = 36;
    private static final int QR_CODE_LENGTH = 10;

    /**
     * Verify if the QR Code received is a valid checkin or checkout code
     *
     * @param qrCode code to be checked
     * @return true if the QR Code is a valid code
     */
    @Override
    public boolean isValid(String qrCode) {
        // qrCode must not be null, because length() would throw NullPointerException.
        return isValidCheckin(qrCode) || isValidCheckoutQr(qrCode);
    }

    /**
     * Verify if the QR Code received is a valid checkin code or has the length of a TAD code
     *
     * @param qrCode code to be checked
     * @return true if the QR Code is a valid code
     */
    private boolean isValidCheckin(String qrCode) {
        boolean badStandardLength = qrCode.length() != QR_CODE_LENGTH;
        boolean badTadLength = qrCode.length() != TAD_QR_BASE64_CODE_LENGTH;
        boolean notMatchesStandard = !qrCode.matches(QR_CODE_ALLOWED_REGULAR_EXPRESSION);

        // True for a 10-character code of five letters, digits or underscores followed by five
        // digits, or for any 185-character string regardless of content.
        return (!(badStandardLength || notMatchesStandard)) || !badTadLength;
    }

    /**
     * Verify if the QR Code is a valid checkout code. It can be a static QR code
     * or a dynamic QR code.
     *
     * @param qrCode code to be checked
     * @return true if the QR Code is a valid Static or Dynamic code
     */
    @Override
    public boolean isValidCheckoutQr(String qrCode) {
        return isValidStaticCheckoutQr(qrCode) || isValidDynamicCheckoutQr(qrCode);
    }

    @Override
    public boolean isValidProfileVerificationQr(String qrCode) {
        boolean badLength = qrCode.length() != QR_CODE_LENGTH;
        // Requires "T6" plus eight digits, for example "T612345678".
        boolean notMatchesStandard = !qrCode.matches(PROFILE_VERIFICATION_QR_EXPRESSION);

        return !(badLength || notMatchesStandard);
    }

    /**
     * Verify if the QR Code is the static checkout code
     *
     * @param qrCode code to be checked
     * @return true if the QR Code is a valid Static code
     */
    private boolean isValidStaticCheckoutQr(String qrCode) {
        return STATIC_CHECKOUT_QR.equals(qrCode);
    }

    /**
     * Verify if the QR Code is a valid dynamic checkout code
     *
     * @param qrCode code to be checked
     * @return true if the QR Code is a valid Dynamic code
     */
    private boolean isValidDynamicCheckoutQr(String qrCode) {
        boolean badLength = qrCode.length() != DYNAMIC_QR_CODE_LENGTH;
        // The pattern alone requires "T5" plus 34 digits, so it already implies the 36-character
        // length.
        boolean notMatchesStandard = !qrCode.matches(DYNAMIC_CHECKOUT_QR_CODE_ALLOWED_REGULAR_EXPRESSION);

        return !(badLength || notMatchesStandard);
    }
}
