/*
 * Builds a StatsAntifraud from JSON: two image strings plus a list of verification codes, which
 * are converted by VerificationCodeConverter. A single instance is created lazily.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.StatsAntifraud;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsAntifraudConverter {

	private static StatsAntifraudConverter statsAntifraudConverter;
	private static VerificationCodeConverter verificationCodeConverter;

	/**
	 * The verification-code converter is fetched only on the first call, alongside the shared
	 * instance, so convert relies on instance() having been called first.
	 */
	public static StatsAntifraudConverter instance() {
		if (statsAntifraudConverter == null) {
			statsAntifraudConverter = new StatsAntifraudConverter();
			verificationCodeConverter = VerificationCodeConverter.instance();
		}
		return statsAntifraudConverter;
	}

	/**
	 * antifraudImageBase64, antifraudImageInvertedBase64 and the verificationCodesTitsa array are
	 * all required, and a missing one throws JSONException.
	 */
	public StatsAntifraud convert(JSONObject jsonObject) throws JSONException {
		StatsAntifraud statsAntifraud = StatsAntifraud.instance(jsonObject.getString("antifraudImageBase64"),
				jsonObject.getString("antifraudImageInvertedBase64"),
				verificationCodeConverter.convert(jsonObject.getJSONArray("verificationCodesTitsa")));
		return statsAntifraud;
	}

}
