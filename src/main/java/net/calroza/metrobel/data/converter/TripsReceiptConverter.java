/*
 * Fills in the trip receipt variant for the ReceiptConverter base through hooks it overrides.
 * newReceipt creates the empty object. Three populate methods move the rate price and total amount
 * from JSON, from a TempReceipt, or back out to JSON.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.TempReceipt;
import net.calroza.metrobel.model.TripsReceipt;

import org.json.JSONException;
import org.json.JSONObject;

public class TripsReceiptConverter extends ReceiptConverter<TripsReceipt> {

    private static TripsReceiptConverter tripsReceiptConverter;

    private TripsReceiptConverter() {
    }

    public static TripsReceiptConverter instance() {
        if (tripsReceiptConverter == null) {
            tripsReceiptConverter = new TripsReceiptConverter();
        }

        return tripsReceiptConverter;
    }

    @Override
    protected TripsReceipt newReceipt() {
        return new TripsReceipt();
    }

    @Override
    protected void populateSpecificProperties(TripsReceipt receipt, JSONObject receiptJSON) throws JSONException {
        receipt.setRatePrice(receiptJSON.getInt("ratePrice"));
        receipt.setTotalAmount(receiptJSON.getInt("totalAmount"));
    }

    @Override
    protected void populateSpecificProperties(TripsReceipt receipt, TempReceipt tempReceipt) {
        // intValue narrows the TempReceipt amounts to the int fields this receipt keeps.
        receipt.setRatePrice(tempReceipt.getRatePrice().intValue());
        receipt.setTotalAmount(tempReceipt.getTotalAmount().intValue());
    }

    @Override
    protected void populateSpecificPropertiesToJSON(TripsReceipt receipt, JSONObject receiptJSON) throws JSONException {
        receiptJSON.put("ratePrice", receipt.getRatePriceInteger());
        receiptJSON.put("totalAmount", receipt.getTotalAmountInteger());
        // The type entry is written only on output; neither read hook in this class looks at it.
        receiptJSON.put("type","TripsReceipt");
    }
}
