/*
 * Reads the single-pass cancellation settings, where every key is optional. Each read sits in its
 * own try block, so a missing or malformed value falls back to its own default without affecting
 * the other settings. As a result, convert never throws for a bad field value.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.SinglePassCancellationConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class SinglePassCancellationConfigurationConverter implements Converter<JSONObject, SinglePassCancellationConfiguration> {

	/**
	 * These defaults are used whenever the corresponding key is missing or unreadable, and the
	 * unit is the one given in each constant's name.
	 */
	private static final int DEFAULT_TITSA_PASS_CANCELLATION_WITH_VEHICLE_QR_TIMEOUT_SECONDS = 6000;
	private static final int DEFAULT_DEGRADED_CONNECTION_TIMEOUT_MILLISECONDS = 5000;
	private static final int DEFAULT_ANTI_FRAUD_IMAGE_EXPIRATION_MINUTES = 60;
	private static final int DEFAULT_NO_CONNECTION_TEMP_RECEIPT_TIMEOUT_MILLIS = 2500;
	private static final boolean DEFAULT_USER_CANCELLATION_EXCLUSION = false;

	private static SinglePassCancellationConfigurationConverter singlePassCancellationConfigurationConverter;

	public static SinglePassCancellationConfigurationConverter instance() {
		if (singlePassCancellationConfigurationConverter == null) {
			singlePassCancellationConfigurationConverter = new SinglePassCancellationConfigurationConverter();
		}

		return singlePassCancellationConfigurationConverter;
	}


	@Override
	public SinglePassCancellationConfiguration convert(JSONObject data) throws JSONException {
		SinglePassCancellationConfiguration singlePassCancellationConfiguration = new SinglePassCancellationConfiguration();

		// Catching Exception covers both a missing key and a value that cannot be read as an int,
		// such as a non-numeric string.
		try {
			singlePassCancellationConfiguration.setTitsaPassCancellationWithVehicleQRTimeoutSeconds(data.getInt("titsaPassCancellationWithVehicleQRTimeoutSeconds"));
		} catch (Exception e) {
			singlePassCancellationConfiguration.setTitsaPassCancellationWithVehicleQRTimeoutSeconds(DEFAULT_TITSA_PASS_CANCELLATION_WITH_VEHICLE_QR_TIMEOUT_SECONDS);
		}

		try {
			singlePassCancellationConfiguration.setDegradedConnectionElapsedTimeMillis(data.getInt("degradedConnectionElapsedTimeMillis"));
		} catch (Exception e) {
			singlePassCancellationConfiguration.setDegradedConnectionElapsedTimeMillis(DEFAULT_DEGRADED_CONNECTION_TIMEOUT_MILLISECONDS);
		}

		try {
			singlePassCancellationConfiguration.setAntiFraudImageTitsaExpirationMinutes(data.getInt("antiFraudImageTitsaExpirationMinutes"));
		} catch (Exception e) {
			singlePassCancellationConfiguration.setAntiFraudImageTitsaExpirationMinutes(DEFAULT_ANTI_FRAUD_IMAGE_EXPIRATION_MINUTES);
		}

		try {
			singlePassCancellationConfiguration.setNoConnectionTempReceiptTimeoutMillis(data.getInt("noConnectionTempReceiptTimeoutMillis"));
		} catch (Exception e) {
			singlePassCancellationConfiguration.setNoConnectionTempReceiptTimeoutMillis(DEFAULT_NO_CONNECTION_TEMP_RECEIPT_TIMEOUT_MILLIS);
		}

		try {
			// org.json's getBoolean accepts true/false or the strings "true"/"false" in any case.
			// Any other value falls back to false.
			singlePassCancellationConfiguration.setUserCancellationExclusion(data.getBoolean("userCancellationExclusion"));
		} catch (Exception e) {
			singlePassCancellationConfiguration.setUserCancellationExclusion(DEFAULT_USER_CANCELLATION_EXCLUSION);
		}

		return singlePassCancellationConfiguration;

	}
}
