/*
 * Turns a JSON array of service fees into a list of ServiceFee values through a lazily created
 * shared instance, converting one element at a time.
 */
package net.calroza.metrobel.data.converter;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.model.ServiceFee;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFeeConverter {

	private static ServiceFeeConverter serviceFeeConverter;

	public static ServiceFeeConverter instance() {
		if (serviceFeeConverter == null) {
			serviceFeeConverter = new ServiceFeeConverter();
		}
		return serviceFeeConverter;
	}

	/**
	 * Keeps the array's order, and an empty array gives an empty list. Any malformed element
	 * aborts the whole call with JSONException.
	 */
	public List<ServiceFee> convert(JSONArray jsonArray) throws JSONException {
		List<ServiceFee> serviceFees = new ArrayList<>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			serviceFees.add(convertServiceFeeJSONToServiceFee(jsonObject));			
		}

		return serviceFees;
	}

	/**
	 * All three keys are required, and the amount is read as a double.
	 */
	private ServiceFee convertServiceFeeJSONToServiceFee(JSONObject jsonObject) throws JSONException {
		ServiceFee serviceFee;
		String serviceFeeTitle = jsonObject.getString("serviceFeeTitle");
		String serviceFeeDescription = jsonObject.getString("serviceFeeDescription");
		double serviceFeeAmount = jsonObject.getDouble("serviceFeeAmount");
		serviceFee = ServiceFee.instance(serviceFeeTitle, serviceFeeDescription, serviceFeeAmount);
		return serviceFee;
	}

}
