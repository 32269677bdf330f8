/*
 * Outcomes of checking a QR code during a cancellation: valid, rejected by format, operator or
 * line, needing more input, or finished.
 */
package net.calroza.metrobel.model.enums;

public enum QrCancellationProcessStatus {
    VALID_QR,
    INVALID_CHECKOUTQR,
    INVALID_QRFORMAT,
    CHECKOUTQR_NOT_FOR_CHECKIN,
    QRNOTALLOWED_TITSA,
    QRNOTALLOWED_MTSA,
    QRNOTALLOWED_LINE,
    CHECKIN_EXPRESS,
    EXTRAQR_NEEDED,
    ORIGINSELECTION_NEEDED,
    ORIGINSELECTION_NOT_ENOUGH_BALANCE,
    ORIGINSELECTION_COMPLETED,
    FINISHED;
}
