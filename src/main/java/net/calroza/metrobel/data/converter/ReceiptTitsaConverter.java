/*
 * Maps TITSA-specific receipt details to and from a JSON object through a lazily created shared
 * instance. ReceiptConverter uses it for the nested "receiptTitsa" object in both directions.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.ReceiptTitsa;
import net.calroza.metrobel.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptTitsaConverter {

	private static ReceiptTitsaConverter receiptTitsaConverter;

	public static ReceiptTitsaConverter instance() {
		if (receiptTitsaConverter == null) {
			receiptTitsaConverter = new ReceiptTitsaConverter();
		}
		return receiptTitsaConverter;
	}

	/**
	 * antifraudImageExpirationDateFormatted, requiresCredentials and verificationCode are
	 * required, and getString or getBoolean throws JSONException if one is missing. Each other key
	 * is applied only when present, so an absent key leaves whatever ReceiptTitsa sets by default.
	 */
	public ReceiptTitsa convert(JSONObject jsonObject) throws JSONException {
		ReceiptTitsa receiptTitsa = new ReceiptTitsa();

		receiptTitsa.setAntifraudImageExpirationDate(DateUtils.convert(jsonObject.getString("antifraudImageExpirationDateFormatted")));
		receiptTitsa.setRequiresCredentials(jsonObject.getBoolean("requiresCredentials"));
		receiptTitsa.setVerificationCode(jsonObject.getString("verificationCode"));
		if (jsonObject.has("originStop")) {
			receiptTitsa.setOriginStop(jsonObject.getString("originStop"));
		}
		if (jsonObject.has("destinationStop")) {
			receiptTitsa.setDestinationStop(jsonObject.getString("destinationStop"));
		}
		if (jsonObject.has("originStopManualSelection")) {
			receiptTitsa.setOriginStopManualSelection(jsonObject.getBoolean("originStopManualSelection"));
		}
		if (jsonObject.has("destinationStopManualSelection")) {
			receiptTitsa.setDestinationStopManualSelection(jsonObject.getBoolean("destinationStopManualSelection"));
		}
		if (jsonObject.has("isOriginDestination")) {
			receiptTitsa.setOriginDestination(jsonObject.getBoolean("isOriginDestination"));
		}
		if (jsonObject.has("hasVerificationStopWarning")) {
			receiptTitsa.setHasVerificationStopWarning(jsonObject.getBoolean("hasVerificationStopWarning"));
		}

		return receiptTitsa;
	}

	/**
	 * Writes all nine keys under the same names convert reads, including "isOriginDestination".
	 * Null stop strings are dropped by org.json's put, so reading them back leaves those stops
	 * unset.
	 */
	public JSONObject convertToJSON(ReceiptTitsa receiptTitsa) throws JSONException {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("antifraudImageExpirationDateFormatted", DateUtils.format(receiptTitsa.getAntifraudImageExpirationDate()));
		jsonObject.put("requiresCredentials", receiptTitsa.isRequiresCredentials());
		jsonObject.put("verificationCode", receiptTitsa.getVerificationCode());
		jsonObject.put("originStop", receiptTitsa.getOriginStop());
		jsonObject.put("destinationStop", receiptTitsa.getDestinationStop());
		jsonObject.put("originStopManualSelection", receiptTitsa.isOriginStopManualSelection());
		jsonObject.put("destinationStopManualSelection", receiptTitsa.isDestinationStopManualSelection());
		jsonObject.put("isOriginDestination", receiptTitsa.isOriginDestination());
		jsonObject.put("hasVerificationStopWarning", receiptTitsa.hasVerificationStopWarning());

		return jsonObject;
	}

}
