/*
 * Holds cancellation timing settings and one flag as plain mutable fields with getters and
 * setters. It does no validation and derives no values. A new instance reports zero for every
 * timeout and false for the flag until a setter runs.
 */
package net.calroza.metrobel.model;

public class SinglePassCancellationConfiguration {

    /**
     * The unit suffixes in these names (seconds, millis, minutes) are never enforced or converted
     * here. Callers must pass values already in the unit the name states. Negative values are
     * stored as given.
     */
    private int titsaPassCancellationWithVehicleQRTimeoutSeconds;
    private int degradedConnectionElapsedTimeMillis;
    private int antiFraudImageTitsaExpirationMinutes;
    private int noConnectionTempReceiptTimeoutMillis;
    private boolean userCancellationExclusion;

    public int getTitsaPassCancellationWithVehicleQRTimeoutSeconds() {
        return this.titsaPassCancellationWithVehicleQRTimeoutSeconds;
    }

    public void setTitsaPassCancellationWithVehicleQRTimeoutSeconds(int titsaPassCancellationWithVehicleQRTimeoutSeconds) {
        this.titsaPassCancellationWithVehicleQRTimeoutSeconds = titsaPassCancellationWithVehicleQRTimeoutSeconds;
    }

    public int getDegradedConnectionElapsedTimeMillis() {
        return this.degradedConnectionElapsedTimeMillis;
    }

    public void setDegradedConnectionElapsedTimeMillis(int degradedConnectionElapsedTimeMillis) {
        this.degradedConnectionElapsedTimeMillis = degradedConnectionElapsedTimeMillis;
    }

    public int getAntiFraudImageTitsaExpirationMinutes() {
        return this.antiFraudImageTitsaExpirationMinutes;
    }

    public void setAntiFraudImageTitsaExpirationMinutes(int antiFraudImageTitsaExpirationMinutes) {
        this.antiFraudImageTitsaExpirationMinutes = antiFraudImageTitsaExpirationMinutes;
    }

    public int getNoConnectionTempReceiptTimeoutMillis() {
        return this.noConnectionTempReceiptTimeoutMillis;
    }

    public void setNoConnectionTempReceiptTimeoutMillis(int noConnectionTempReceiptTimeoutMillis) {
        this.noConnectionTempReceiptTimeoutMillis = noConnectionTempReceiptTimeoutMillis;
    }

    public boolean isUserCancellationExclusion() {
        return this.userCancellationExclusion;
    }

    /**
     * The parameter name differs from the field, but the value goes straight into
     * userCancellationExclusion and is read back by isUserCancellationExclusion.
     */
    public void setUserCancellationExclusion(boolean userExclusion) {
        this.userCancellationExclusion = userExclusion;
    }

}
