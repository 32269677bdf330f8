/*
 * Turns a JSONArray of verification-code objects into a list of VerificationCode models. convert
 * walks the array and passes each element to a private helper. The helper reads the
 * verificationCodeTitsa, validFrom and validTo strings, parses both dates with DateUtils.convert,
 * and builds the model through VerificationCode.instance. Callers share one converter object
 * through instance().
 */
package net.calroza.metrobel.data.converter;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.model.VerificationCode;
import net.calroza.metrobel.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeConverter {

	private static VerificationCodeConverter verificationCodeConverter;

	/**
	 * The first call creates the shared converter, and every later call returns that same object.
	 */
	public static VerificationCodeConverter instance() {
		if (verificationCodeConverter == null) {
			verificationCodeConverter = new VerificationCodeConverter();
		}
		return verificationCodeConverter;
	}

	public List<VerificationCode> convert(JSONArray verificationCodesJSON)
			throws JSONException {

		List<VerificationCode> verificationCodes = new ArrayList<VerificationCode>();

		VerificationCode verificationCode = null;
		JSONObject verificationCodeJSON = null;

		// Element i of the array becomes element i of the list, and an empty array gives an empty
		// list. A JSONException from any element, for example a non-object entry or a missing key,
		// ends the whole conversion, and no partial list is returned.
		for (int index = 0; index < verificationCodesJSON.length(); index++) {
			verificationCodeJSON = verificationCodesJSON.getJSONObject(index);
			verificationCode = convertVerificationCodeJSONToVerificationCode(verificationCodeJSON);
			verificationCodes.add(verificationCode);
		}

		return verificationCodes;
	}

	// PRIVATE METHODS.

	private VerificationCode convertVerificationCodeJSONToVerificationCode(
			JSONObject verificationCodeJSON) throws JSONException {

		String verificationCodeTitsa = verificationCodeJSON
				.getString("verificationCodeTitsa");
		String validFrom = verificationCodeJSON.getString("validFrom");
		String validTo = verificationCodeJSON.getString("validTo");

		return VerificationCode.instance(verificationCodeTitsa,
				DateUtils.convert(validFrom), DateUtils.convert(validTo));
	}

}
