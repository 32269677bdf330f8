/*
 * Plugs money receipts into ReceiptConverter by supplying a new MoneyReceipt plus its rate price
 * and total amount. These two values can be read from JSON or from a TempReceipt, and written back
 * to JSON.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.MoneyReceipt;
import net.calroza.metrobel.model.TempReceipt;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyReceiptConverter extends ReceiptConverter<MoneyReceipt> {

    private static MoneyReceiptConverter moneyReceiptConverter;

    private MoneyReceiptConverter() {
    }

    public static MoneyReceiptConverter instance() {
        if (moneyReceiptConverter == null) {
            moneyReceiptConverter = new MoneyReceiptConverter();
        }
        return moneyReceiptConverter;
    }

    @Override
    protected MoneyReceipt newReceipt() {
        return new MoneyReceipt();
    }

    @Override
    protected void populateSpecificProperties(MoneyReceipt receipt, JSONObject json) throws JSONException {
        receipt.setRatePrice(json.getDouble("ratePrice"));
        receipt.setTotalAmount(json.getDouble("totalAmount"));
    }

    @Override
    protected void populateSpecificPropertiesToJSON(MoneyReceipt receipt, JSONObject json) throws JSONException {
        json.put("ratePrice", receipt.getRatePriceDouble());
        json.put("totalAmount", receipt.getTotalAmountDouble());
        // This class writes the MoneyReceipt type tag to the JSON but never reads it back in its
        // own populateSpecificProperties.
        json.put("type", "MoneyReceipt");
    }

    @Override
    protected void populateSpecificProperties(MoneyReceipt receipt, TempReceipt tempReceipt) {
        // Copies the same two money values straight across, so a receipt built from a TempReceipt
        // and one built from JSON end up with the same money fields.
        receipt.setRatePrice(tempReceipt.getRatePrice());
        receipt.setTotalAmount(tempReceipt.getTotalAmount());
    }
}
