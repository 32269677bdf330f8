/*
 * Checks the QR rules on fixed sample codes, all built in the class apart from the TAD code. The
 * validator from QrCodeValidatorFactory sorts codes by shape, and the family helpers test
 * prefixes. QrCodeTitsa and QrCodeTad then read fields at fixed places. tadQr builds a TAD code
 * whose decoded fields the last test compares one by one. No state is shared between tests, so
 * they can run in any order.
 */
package net.calroza.metrobel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import net.calroza.metrobel.utils.QrCodeMtsa;
import net.calroza.metrobel.utils.QrCodeTad;
import net.calroza.metrobel.utils.QrCodeTitsa;
import net.calroza.metrobel.utils.QrCodeTitsaUtils;
import net.calroza.metrobel.validator.QrCodeValidator;
import net.calroza.metrobel.validator.QrCodeValidatorFactory;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The QR rules a check-in and a check-out rest on: the format gate, the families and what is read
 * out of a TITSA or TAD code.
 */
@RunWith(AndroidJUnit4.class)
public class CheckinQrRulesTest {

    /**
     * A dynamic check-out code: "T5" and 34 digits, 36 characters in all.
     */
    private static final String DYNAMIC_CHECKOUT = "T5" + "1234567890123456789012345678901234";

    /** A TAD code: one leading character, then the Base64 of the 136-character payload. */
    static String tadQr(String bookingReference) {
        // The payload is 136 characters: 36 zeros, then 4 + 9 + 9 + 10 + 2 + 16 characters, a
        // 6-character reference, then 10 + 10 + 24. A reference of any other length moves the
        // coordinates and the signature, so they would no longer read back as asserted.
        String payload = String.format("%040d", 0).substring(4) + "JUAN" // name, zero-padded
                + "12345678Z" + "922000111" + "0000001234" + "Z1"
                + "0000001700000000" + bookingReference
                + "00028.4636" + "0016.25000" + "SIGNATURE-0123456789ABCD";
        // Base64 of 136 bytes is 46 groups of 4 characters, 184 in all; with the leading "X" that
        // makes the 185 asserted in tadCodeIsReadField.
        return "X" + Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void formatGateAcceptsTheKnownShapesOnly() {
        QrCodeValidator validator = QrCodeValidatorFactory.instance(QrCodeValidatorFactory.DEFAULT_VALIDATOR);
        for (String valid : new String[]{"mtsa012345", "T000001234", "T612345678", "T500000000", DYNAMIC_CHECKOUT,
                tadQr("TB0001"), String.format("%185s", "x")}) {
            assertTrue(valid, validator.isValid(valid));
        }
        // Each is one character short of a known shape, has a non-digit, or, for "T5123", is far
        // too short for a dynamic check-out.
        for (String invalid : new String[]{"T12345678", "T1234ABCDE", "hello", "mtsa01234", "T5123"}) {
            assertFalse(invalid, validator.isValid(invalid));
        }

        assertTrue(validator.isValidCheckoutQr("T500000000"));
        assertTrue(validator.isValidCheckoutQr(DYNAMIC_CHECKOUT));
        // Same length as the dynamic check-out, but the "T6" prefix is refused as a check-out.
        assertFalse(validator.isValidCheckoutQr("T6" + DYNAMIC_CHECKOUT.substring(2)));
        assertFalse(validator.isValidCheckoutQr("T000001234"));

        assertTrue(validator.isValidProfileVerificationQr("T612345678"));
        assertFalse(validator.isValidProfileVerificationQr("T61234567X"));
        assertFalse(validator.isValidProfileVerificationQr("T712345678"));
    }

    @Test
    public void familiesAndTitsaFields() {
        assertTrue(QrCodeMtsa.isMtsaQRCode("mtsa012345"));
        assertFalse(QrCodeMtsa.isMtsaQRCode("MTSA012345"));
        assertFalse(QrCodeMtsa.isMtsaQRCode(null));
        assertTrue(QrCodeTitsa.isTitsaQRCode("T000001234"));
        assertFalse(QrCodeTitsa.isTitsaQRCode("mtsa012345"));

        // Rich when the rate or the line is set; the line of the alternatives starts with 7.
        assertFalse(QrCodeTitsaUtils.isQrCodeTitsaRich("T000001234"));
        assertTrue(QrCodeTitsaUtils.isQrCodeTitsaRich("T101231234"));
        assertTrue(QrCodeTitsaUtils.isQrCodeTitsaRich("T012340001"));
        assertFalse(QrCodeTitsaUtils.isQrCodeTitsaRich("mtsa012345"));
        QrCodeTitsa rich = new QrCodeTitsa("T101231234");
        assertEquals("0123", rich.extractLineNumber());
        assertEquals("1234", rich.extractVehicleSaeCode());
        // The line read as "0123" comes back from richQrLine as "7123".
        assertEquals("7123", QrCodeTitsaUtils.richQrLine(rich));

        // This validator takes only rich TITSA codes, so a plain TITSA code and a static check-out
        // are both refused.
        QrCodeValidator richOnly = QrCodeValidatorFactory.instance("TITSA_RICH_VALIDATOR");
        assertTrue(richOnly.isValid("T101231234"));
        assertFalse(richOnly.isValid("T000001234"));
        assertFalse(richOnly.isValidCheckoutQr("T500000000"));
    }

    @Test
    public void tadCodeIsReadField() {
        String qr = tadQr("TB0001");
        assertEquals(185, qr.length());
        assertTrue(QrCodeTad.isTadQRCode(qr));
        // A code of the same length that does not decode to the TAD payload is not TAD.
        assertFalse(QrCodeTad.isTadQRCode(String.format("%185s", "x")));

        QrCodeTad tad = new QrCodeTad(qr);
        assertEquals("JUAN", tad.extractFormattedTadName());
        assertEquals("12345678Z", tad.extractTadNif());
        assertEquals("922000111", tad.extractTadPhone());
        assertEquals("1234", tad.extractFormattedTadLicense());
        assertEquals("Z1", tad.extractTadZone());
        assertEquals(Long.valueOf(1700000000L), tad.extractFormattedTadTerminalDate());
        assertEquals("TB0001", tad.extractBookingReference());
        assertEquals(28.4636, tad.extractFormattedTadLocationX(), 1e-9);
        assertEquals(16.25, tad.extractFormattedTadLocationY(), 1e-9);
        assertEquals("SIGNATURE-0123456789ABCD", tad.extractTadQrSignature());
    }
}
