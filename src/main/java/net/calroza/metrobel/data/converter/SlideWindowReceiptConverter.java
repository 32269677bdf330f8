/*
 * ReceiptConverter subclass for SlideWindowReceipt. It adds no fields of its own and only tags the
 * serialized JSON with its type name.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.SlideWindowReceipt;
import net.calroza.metrobel.model.TempReceipt;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideWindowReceiptConverter extends ReceiptConverter<SlideWindowReceipt> {

	private static SlideWindowReceiptConverter slideWindowReceiptConverter;

	private SlideWindowReceiptConverter() {
		super();
	}

	public static SlideWindowReceiptConverter instance() {
		if (slideWindowReceiptConverter == null) {
			slideWindowReceiptConverter = new SlideWindowReceiptConverter();
		}
		return slideWindowReceiptConverter;
	}

	@Override
	protected SlideWindowReceipt newReceipt() {
		return new SlideWindowReceipt();
	}

	/**
	 * Both read hooks are empty because only the common receipt fields apply.
	 */
	@Override
	protected void populateSpecificProperties(SlideWindowReceipt slideWindowReceipt,
			JSONObject jsonObject) throws JSONException {
	}

	@Override
	protected void populateSpecificProperties(SlideWindowReceipt slideWindowReceipt,
			TempReceipt tempReceipt) {
	}

	/**
	 * The "type" value written here is the same string that ReceiptConverterFactory.getConverter
	 * matches, so stored JSON can be routed back to this converter.
	 */
	@Override
	protected void populateSpecificPropertiesToJSON(SlideWindowReceipt receipt,
			JSONObject jsonObject) throws JSONException {
		jsonObject.put("type", "SlideWindowReceipt");
	}

}
