package net.calroza.metrobel.validator;

public class QrCodeValidatorFactory {
    /**
     * Rule for validate that a QR is a Titsa rich code
     */
    private static final String TITSA_RICH_VALIDATOR = "TITSA_RICH_VALIDATOR";

    public static final String DEFAULT_VALIDATOR = "DEFAULT_VALIDATOR";

    /**
     * Build a new implementation for QR Code validation
     *
     * @param validationRule rule to be applied to QR Code
     * @return proper QR Code validator
     */
    public static QrCodeValidator instance(String validationRule) {
        // Any other rule, including null and DEFAULT_VALIDATOR, falls back to the default
        // validator. Each call returns a new instance.
        if (TITSA_RICH_VALIDATOR.equals(validationRule)) {
            return new QrCodeTitsaRichValidator();
        }
        return new QrCodeValidatorImpl();
    }
}
