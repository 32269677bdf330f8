package net.calroza.metrobel.utils;

/**
 * The 10 characters are laid out as "T", the rate code at index 1, the line at 2-5 and the vehicle
 * SAE code at 6-9.
 */
public class QrCodeTitsa {

    private static final String TITSA_PREFIX = "T";
    private static final String TITSA_EMPTY_RATE = "0";
    private static final String TITSA_EMPTY_LINE = "0000";

    public static boolean isTitsaQRCode(String qrCode) {
        try {
            new QrCodeTitsa(qrCode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private final String code;

    public QrCodeTitsa(String code) {
        if (code == null) {
            throw new IllegalArgumentException("The QR Code must not be null");
        }
        if (code.length() != 10) {
            throw new IllegalArgumentException("The QR Code length must be 10 characters");
        }
        // The prefix check is case-sensitive, and the characters after it are not checked.
        if (!code.startsWith(TITSA_PREFIX)) {
            throw new IllegalArgumentException("The QR Code must be a titsa code");
        }
        this.code = code;
    }

    /**
     * Verify if a rich QR Code received is valid or not
     *
     * @return true if a Titsa rate or line are configured
     */
    public boolean isRichQRCode() {
        // A code is rich when either field differs from its empty marker. For example,
        // "T012340001" is rich through line "1234" although its rate is "0".
        return isValidTitsaRate() || isValidTitsaLine();
    }

    /**
     * Check if the Rate in the QR Code is a valid rate or not
     *
     * @return true if the titsa rate code is valid
     */
    private boolean isValidTitsaRate() {
        return !TITSA_EMPTY_RATE.equals(extractTitsaRateCode());
    }

    public String extractLineNumber() {
        return code.substring(2, 6);
    }

    /**
     * Check if the Line in the QR Code is a valid line or not
     *
     * @return true if the line code is valid
     */
    private boolean isValidTitsaLine() {
        return !TITSA_EMPTY_LINE.equals(extractLineNumber());
    }

    private String extractTitsaRateCode() {
        return code.substring(1, 2);
    }

    public String extractVehicleSaeCode() {
        return code.substring(6, 10);
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "QRCode [code=" + code + "]";
    }
}
