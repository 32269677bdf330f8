/*
 * Converts receipts between flat JSON objects, temporary receipts and typed Receipt subclasses,
 * using a template pattern. convert and convertTempReceipt first fill the fields every receipt
 * shares, then call the subclass's populateSpecificProperties, and convertToJSON does the reverse
 * and ends with populateSpecificPropertiesToJSON. Trip, cancellation-promotion and TITSA
 * sub-objects are handled by their own converters, which are held in static fields. Those fields
 * are assigned in the constructor, so at least one subclass instance must exist before any
 * conversion runs. Trip data shares the receipt's top-level JSON object instead of sitting in a
 * nested object.
 */
package net.calroza.metrobel.data.converter;

import java.util.Date;

import net.calroza.metrobel.model.Receipt;
import net.calroza.metrobel.model.ReceiptTitsa;
import net.calroza.metrobel.model.TempReceipt;
import net.calroza.metrobel.model.Trip;
import net.calroza.metrobel.model.enums.CheckoutStatus;
import net.calroza.metrobel.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReceiptConverter<S extends Receipt> {

	/**
	 * Static and shared by every subclass. Each construction of any subclass reassigns them from
	 * the converters' instance() methods.
	 */
	private static TripConverter tripConverter;
	private static CancellationPromotionConverter cancellationPromotionConverter;
	private static ReceiptTitsaConverter receiptTitsaConverter;

	public ReceiptConverter() {
		super();
		ReceiptConverter.tripConverter = TripConverter.instance();
		ReceiptConverter.cancellationPromotionConverter = CancellationPromotionConverter.instance();
		ReceiptConverter.receiptTitsaConverter = ReceiptTitsaConverter.instance();
	}

	/**
	 * Reads a receipt from one flat JSON object. The keys code, stop, cancellationTimeFormatted,
	 * passName and titsaOperator are required, and a missing one makes getString or getBoolean
	 * throw JSONException. Other keys fall back to defaults.
	 */
	public S convert(JSONObject jsonObject) throws JSONException {
		S receipt = newReceipt();

		receipt.setCode(jsonObject.getString("code"));
		receipt.setStopCode(jsonObject.getString("stop"));
		receipt.setCancellationTime(DateUtils.convert(jsonObject.getString("cancellationTimeFormatted")));
		receipt.setPassName(jsonObject.getString("passName"));
		if (jsonObject.has("alertVehicleDriver")) {
			receipt.setAlertVehicleDriver(jsonObject.getBoolean("alertVehicleDriver"));
		} else {
			receipt.setAlertVehicleDriver(false);
		}
		if (jsonObject.has("checkoutStatus")) {
			receipt.setCheckoutStatus(CheckoutStatus.valueOf(jsonObject.getString("checkoutStatus")));
		} else {
			receipt.setCheckoutStatus(CheckoutStatus.NOT_REQUIRED);
		}
		if (jsonObject.has("checkoutGapMillis")) {
			receipt.setCheckoutGapMillis(jsonObject.getLong("checkoutGapMillis"));
		} else {
			receipt.setCheckoutGapMillis(0L);
		}
		if (jsonObject.has("checkoutFrom")) {
			receipt.setCheckoutFrom(DateUtils.convert(jsonObject.getString("checkoutFrom")));
		} else {
			// A receipt with no checkout window gets checkoutFrom and checkoutUntil both set to
			// the moment of conversion.
			receipt.setCheckoutFrom(new Date());
		}
		if (jsonObject.has("checkoutUntil")) {
			receipt.setCheckoutUntil(DateUtils.convert(jsonObject.getString("checkoutUntil")));
		} else {
			receipt.setCheckoutUntil(new Date());
		}

		// The trip is read from the same top-level object, which matches convertToJSON: that
		// method starts from the trip's JSON and adds the receipt keys to it.
		receipt.setTrip(tripConverter.convert(jsonObject));

		// In org.json, isNull is true both for a missing key and for an explicit JSON null, so in
		// either case the promotion stays unset.
		if (!jsonObject.isNull("cancellationPromotion")) {
			JSONObject cancellationPromotionJsonObject = jsonObject.getJSONObject("cancellationPromotion");
			receipt.setCancellationPromotion(cancellationPromotionConverter.convert(cancellationPromotionJsonObject));
		}

		if (!jsonObject.isNull("currentAntifraudImageBase64")) {
			receipt.setCurrentAntifraudImageBase64(jsonObject.getString("currentAntifraudImageBase64"));
		}

		if (!jsonObject.isNull("currentAntifraudImageInvertedBase64")) {
			receipt.setCurrentAntifraudImageInvertedBase64(jsonObject.getString(
					"currentAntifraudImageInvertedBase64"));
		}

		if (jsonObject.has("receiptQrImageBase64") && !jsonObject.isNull("receiptQrImageBase64")) {
			receipt.setReceiptQrImageBase64(jsonObject.getString("receiptQrImageBase64"));
		}

		// Unlike tempReceipt and tadOperator below, titsaOperator has no default and must be
		// present.
		receipt.setTitsaOperator(jsonObject.getBoolean("titsaOperator"));
		if (!jsonObject.isNull("receiptTitsa")) {
			JSONObject receiptTitsaJsonObject = jsonObject.getJSONObject("receiptTitsa");
			receipt.setReceiptTitsa(receiptTitsaConverter.convert(receiptTitsaJsonObject));
		}
		if (jsonObject.has("tempReceipt")) {
			receipt.setTempReceipt(jsonObject.getBoolean("tempReceipt"));
		} else {
			receipt.setTempReceipt(false);
		}
		if (jsonObject.has("tadOperator")) {
			receipt.setTadOperator(jsonObject.getBoolean("tadOperator"));
		} else {
			receipt.setTadOperator(false);
		}
		if (jsonObject.has("transactionId")) {
			receipt.setTransactionId(jsonObject.getString("transactionId"));
		} else {
			// A missing transaction id becomes the string "-", not null.
			receipt.setTransactionId("-");
		}
		if (jsonObject.has("verifiedProfile") ) {
			receipt.setVerifiedProfile(jsonObject.getBoolean("verifiedProfile"));
		} else {
			receipt.setVerifiedProfile(false);
		}

		// The subclass hook runs last, so it sees every common field already set.
		populateSpecificProperties(receipt, jsonObject);

		return receipt;
	}

	/**
	 * Builds a receipt from a locally created temporary receipt. The stop code is empty,
	 * tempReceipt is true, tadOperator is not set, and the checkout window is computed from the
	 * pass settings relative to now.
	 */
	public S convertTempReceipt(TempReceipt tempReceipt) {
		S receipt = newReceipt();

		receipt.setCode(tempReceipt.getCode());
		receipt.setStopCode("");
		receipt.setCancellationTime(tempReceipt.getCancellationTime());
		receipt.setPassName(tempReceipt.getPass().getName());
		receipt.setCurrentAntifraudImageBase64(tempReceipt.getCurrentAntifraudImageBase64());
		receipt.setCurrentAntifraudImageInvertedBase64(tempReceipt.getCurrentAntifraudImageInvertedBase64());
		receipt.setReceiptQrImageBase64(tempReceipt.getReceiptQrImageBase64());
		receipt.setTitsaOperator(tempReceipt.getOperator().isTitsa());
		receipt.setTempReceipt(true);
		receipt.setTransactionId(tempReceipt.getTransactionId());
		receipt.setAlertVehicleDriver(tempReceipt.getPass().isAlertVehicleDriver());
		receipt.setVerifiedProfile(tempReceipt.getPass().isVerifiedProfile());

		// The checkout status is PENDING only when the receipt's operator is among the pass's
		// operators that require checkout.
		if (tempReceipt.getPass().getRequiredCheckoutOperators().contains(tempReceipt.getOperator())) {
			receipt.setCheckoutStatus(CheckoutStatus.PENDING);
		} else {
			receipt.setCheckoutStatus(CheckoutStatus.NOT_REQUIRED);
		}
		receipt.setCheckoutGapMillis(0L);

		// Example: a default transfer time of 60 minutes plus an offline timeout of 30 minutes
		// gives 90, so checkoutUntil = now + 90*60*1000 = now + 5,400,000 ms. A delay of 10 s
		// gives checkoutFrom = now + 10,000 ms.
		int checkoutUntilMin = tempReceipt.getPass().getCheckoutDefaultTransferTimeMinutes() +
				tempReceipt.getPass().getCheckoutOfflineTimeoutMinutes();
		Date checkoutFrom = new Date(System.currentTimeMillis() +
				tempReceipt.getPass().getCheckoutDelaySeconds() * 1000);
		Date checkoutUntil = new Date(System.currentTimeMillis() + checkoutUntilMin * 60 * 1000);
		receipt.setCheckoutFrom(checkoutFrom);
		receipt.setCheckoutUntil(checkoutUntil);

		// The trip is built by hand. It is never a transfer, the operator is stored by its enum
		// name, and transferFromLineNumber is the literal string "null", not a null reference.
		Trip trip = new Trip();
		trip.setLine(tempReceipt.getLine());
		trip.setVehicle(tempReceipt.getVehicle());
		trip.setTransfer(false);
		trip.setOperator(tempReceipt.getOperator().name());
		trip.setDirection(tempReceipt.getDirection());
		trip.setTransferFromLineNumber("null");
		receipt.setTrip(trip);

		// TITSA details are attached only for TITSA-operator receipts, with requiresCredentials
		// always false. The origin and destination fields are copied only when the temporary
		// receipt is flagged as origin-destination.
		if (receipt.isTitsaOperator()) {
			ReceiptTitsa receiptTitsa = new ReceiptTitsa();
			receiptTitsa.setAntifraudImageExpirationDate(tempReceipt.getAntifraudImageExpirationDate());
			receiptTitsa.setRequiresCredentials(false);
			receiptTitsa.setVerificationCode(tempReceipt.getVerificationCode());
			receipt.setReceiptTitsa(receiptTitsa);
			if (tempReceipt.isOriginDestination()) {
				receiptTitsa.setOriginDestination(true);
				receiptTitsa.setOriginStop(tempReceipt.getOriginStop());
				receiptTitsa.setDestinationStop(tempReceipt.getDestinationStop());
				receiptTitsa.setOriginStopManualSelection(tempReceipt.isOriginStopManualSelection());
				receiptTitsa.setDestinationStopManualSelection(tempReceipt.isDestinationStopManualSelection());
			}
		}

		populateSpecificProperties(receipt, tempReceipt);

		return receipt;
	}

	protected abstract S newReceipt();

	protected abstract void populateSpecificProperties(S receipt, JSONObject jsonObject) throws JSONException;
	protected abstract void populateSpecificProperties(S receipt, TempReceipt tempReceipt);

	/**
	 * Serializes into the JSON object returned for the trip. cancellationPromotion and
	 * receiptTitsa are skipped when null. With org.json, putting a null value removes the key, so
	 * null image strings come back as absent when read by convert.
	 */
	public JSONObject convertToJSON(S receipt) throws JSONException {
		JSONObject jsonObject = tripConverter.convertToJSON(receipt.getTrip());

		jsonObject.put("code", receipt.getCode());
		jsonObject.put("stop", receipt.getStopCode());
		jsonObject.put("cancellationTimeFormatted", DateUtils.format(receipt.getCancellationTime()));
		jsonObject.put("passName", receipt.getPassName());
		if (receipt.getCancellationPromotion() != null) {
			jsonObject.put("cancellationPromotion", cancellationPromotionConverter.convertToJSON(receipt.getCancellationPromotion()));
		}
		jsonObject.put("currentAntifraudImageBase64", receipt.getCurrentAntifraudImageBase64());
		jsonObject.put("currentAntifraudImageInvertedBase64", receipt.getCurrentAntifraudImageInvertedBase64());
		jsonObject.put("receiptQrImageBase64", receipt.getReceiptQrImageBase64());
		jsonObject.put("titsaOperator", receipt.isTitsaOperator());
		jsonObject.put("tempReceipt", receipt.isTempReceipt());
		jsonObject.put("tadOperator", receipt.isTadOperator());
		jsonObject.put("alertVehicleDriver", receipt.isAlertVehicleDriver());
		// checkoutStatus must be non-null here, because name() is called on it directly.
		jsonObject.put("checkoutStatus", receipt.getCheckoutStatus().name());
		jsonObject.put("checkoutGapMillis", receipt.getCheckoutGapMillis());
		jsonObject.put("checkoutFrom", DateUtils.format(receipt.getCheckoutFrom()));
		jsonObject.put("checkoutUntil", DateUtils.format(receipt.getCheckoutUntil()));
		jsonObject.put("transactionId", receipt.getTransactionId());
		jsonObject.put("verifiedProfile", receipt.isVerifiedProfile());
		if (receipt.getReceiptTitsa() != null) {
			jsonObject.put("receiptTitsa", receiptTitsaConverter.convertToJSON(receipt.getReceiptTitsa()));
		}

		// The subclass writes its own keys last, for example a type discriminator that
		// getConverter can later match.
		populateSpecificPropertiesToJSON(receipt, jsonObject);

		return jsonObject;
	}

	protected abstract void populateSpecificPropertiesToJSON(S receipt, JSONObject jsonObject) throws JSONException;

}
