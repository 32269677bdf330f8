/*
 * Holds one lazily created factory that maps a receipt type string to the matching receipt
 * converter. The three converters are fetched once, on the factory's first creation, and stored in
 * static fields.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.MoneyReceipt;
import net.calroza.metrobel.model.SlideWindowReceipt;
import net.calroza.metrobel.model.TripsReceipt;

public class ReceiptConverterFactory {

	private static ReceiptConverterFactory receiptConverterFactory;
	private static ReceiptConverter<MoneyReceipt> moneyReceiptConverter;
	private static ReceiptConverter<TripsReceipt> tripsReceiptConverter;
	private static ReceiptConverter<SlideWindowReceipt> slideWindowReceiptConverter;

	private ReceiptConverterFactory() {
		super();
	}

	/**
	 * The converters are fetched only inside the null check, so they are assigned just once, on
	 * the first call.
	 */
	public static ReceiptConverterFactory instance() {
		if (receiptConverterFactory == null) {
			receiptConverterFactory = new ReceiptConverterFactory();
			moneyReceiptConverter = MoneyReceiptConverter.instance();
			tripsReceiptConverter = TripsReceiptConverter.instance();
			slideWindowReceiptConverter = SlideWindowReceiptConverter.instance();
		}
		return receiptConverterFactory;
	}

	/**
	 * "MoneyReceipt" and "RechargeableMoneyReceipt" both map to the money converter. A null or
	 * unknown type returns null, so callers must check the result. The return type is raw.
	 */
	public ReceiptConverter getConverter(String type) {
		if ("MoneyReceipt".equals(type) || "RechargeableMoneyReceipt".equals(type)) {
			return moneyReceiptConverter;
		} else if ("TripsReceipt".equals(type)) {
			return tripsReceiptConverter;
		} else if ("SlideWindowReceipt".equals(type)) {
			return slideWindowReceiptConverter;
		} else {
			return null;
		}
	}

}
