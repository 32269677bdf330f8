/*
 * Builds temporary receipts for a scanned pass from the user's server statistics. The line and
 * fare come either from estimated line and rate data or from a line, direction and fare chosen by
 * the caller. Each entry point picks a receipt type name from the pass type and delegates to a
 * private overload. That overload selects the receipt QR by operator, derives the pass serial from
 * the QR code and sets an anti-fraud image expiry from the DataManager configuration. Results
 * return as an Either: an Exception on the left for rejected cases, or the receipt on the right.
 * dataManager is assigned only in instance(), so the factory must be obtained through instance()
 * before use.
 */
package net.calroza.metrobel.service.impl;

import java.util.Calendar;
import java.util.Date;

import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.model.EstimatedLineDto;
import net.calroza.metrobel.model.EstimatedRateDto;
import net.calroza.metrobel.model.EstimatedStatsDto;
import net.calroza.metrobel.model.Pass;
import net.calroza.metrobel.model.StatsPassType;
import net.calroza.metrobel.model.TempReceipt;
import net.calroza.metrobel.model.UserStatsPassTypes;
import net.calroza.metrobel.model.VerificationCode;
import net.calroza.metrobel.model.enums.Operator;
import net.calroza.metrobel.utils.Either;
import net.calroza.metrobel.utils.QrCodeTitsaUtils;

public class TempReceiptFactory {

	/**
	 * Compared with equals, so only an exactly empty line is rejected.
	 */
	private static final String EMPTY_LINE = ""; 
	/**
	 * Direction given to every estimated receipt; the manual variant takes its direction from the
	 * caller instead.
	 */
	private static final int DEFAULT_DIRECTION = 1;
	private static DataManager dataManager;
	private static TempReceiptFactory tempReceiptFactory;

	public static TempReceiptFactory instance() {
		if (tempReceiptFactory == null) {
			tempReceiptFactory = new TempReceiptFactory();
			dataManager = DataManagerImpl.instance();
		}
		return tempReceiptFactory;
	}
	
	/**
	 * Pass types are tested in this order: money, rechargeable money, slide window, trips. A pass
	 * matching several types gets the first match, and a pass matching none throws
	 * IllegalStateException instead of returning a left value.
	 */
	Either<Exception, TempReceipt> newTempReceipt(Pass pass, String qrCode, Date datetime, Operator operator, 
				UserStatsPassTypes userStatsPassTypes, StatsPassType statsPassType, 
				VerificationCode verificationCode, EstimatedLineDto estimatedLineDto, EstimatedRateDto estimatedRateDto, String department) {

		TempReceipt tempReceipt;
		if(pass.isMoneyPassType()) {
			tempReceipt = newTempReceipt(pass, qrCode, datetime, operator, "MoneyReceipt", userStatsPassTypes, statsPassType, verificationCode, estimatedLineDto, estimatedRateDto, department);
		} else if(pass.isRechargeableMoneyPassType()) {
			tempReceipt = newTempReceipt(pass, qrCode, datetime, operator, "RechargeableMoneyReceipt", userStatsPassTypes, statsPassType, verificationCode, estimatedLineDto, estimatedRateDto, department);
		} else if(pass.isSlideWindowPassType()) {
			tempReceipt = newTempReceipt(pass, qrCode, datetime, operator, "SlideWindowReceipt", userStatsPassTypes, statsPassType, verificationCode, estimatedLineDto, estimatedRateDto, department);
		} else if (pass.isTripsPassType()) {
            tempReceipt = newTempReceipt(pass, qrCode, datetime, operator, "TripsReceipt", userStatsPassTypes, statsPassType, verificationCode, estimatedLineDto, estimatedRateDto, department);
        } else {
            throw new IllegalStateException("Pass [" + pass.getName() + " ] has an invalid idPassType ["+ pass.getIdPassType() + "]");
        }

        // Balance is checked against the receipt's total amount before the line is checked, so a
        // receipt that fails both reports only the balance error.
        if(!tempReceipt.getPass().hasEnoughBalance(tempReceipt.getTotalAmount())) {
			return Either.left(new Exception("Not enough balance in pass to generate a temporary receipt"));
		}
		if(tempReceipt.getLine().equals(EMPTY_LINE)){
			return Either.left(new Exception("Not line allowed to generate a temporary receipt"));
		}
		return Either.right(tempReceipt);
	}

	private TempReceipt newTempReceipt(Pass pass, String qrCode, Date datetime, Operator operator, 
			String receiptType, UserStatsPassTypes userStatsPassTypes, StatsPassType statsPassType,  
			VerificationCode verificationCode, EstimatedLineDto estimatedLineDto, 
			EstimatedRateDto estimatedRateDto, String department) {

		String receiptQr;
		// The operator decides which of the two receipt QR strings from StatsPassType is used.
		if(operator.isTitsa()){
			receiptQr = statsPassType.getReceiptQrTitsa();
		}
		else {
			receiptQr = statsPassType.getReceiptQrMtsa();
		}

		// The trip id and both anti-fraud images come from the user's stats, and the transaction
		// id must be non-null for toString.
		String tripId = userStatsPassTypes.getTransactionId().toString();
		String antifraudImage = userStatsPassTypes.getStatsAntifraud().getAntifraudImageBase64();
		String antifraudImageInverted = userStatsPassTypes.getStatsAntifraud().getAntifraudImageInvertedBase64();
		String line = estimatedLineDto.getLine();
		String passSerial;
		// Rich QR codes get the fixed serial "00000". Any other code takes its characters 5 to 9,
		// so it must be at least 10 characters long; for example, "ABCDE12345XYZ" gives "12345".
		if (QrCodeTitsaUtils.isQrCodeTitsaRich(qrCode)) {
			passSerial = "00000";
		} else {
			passSerial = qrCode.substring(5, 10);
		}
		Date antifraudExpiration = getAntifraudImageExpirationDate();
		// Total fare and original fare start out equal, both taken from the estimated rate amount.
		Double totalFare = estimatedRateDto.getRateAmount();
		Double originalTotalFare = estimatedRateDto.getRateAmount();
		// Stats are built from the estimated line and rate plus the pass type id and QR code, then
		// stored in the receipt.
		EstimatedStatsDto estimatedStatsDto = EstimatedStatsDto.instance(estimatedLineDto, estimatedRateDto, pass.getIdPassType(), qrCode);
		return TempReceipt.instance(tripId, datetime, receiptQr, antifraudImage, 
				antifraudImageInverted, totalFare, originalTotalFare, DEFAULT_DIRECTION, line, operator, 
				passSerial, pass, qrCode, receiptType, verificationCode.getVerificationCode(), antifraudExpiration, estimatedStatsDto, 
				department, null, null, false, false, false);
	}

	/**
	 * Only money and rechargeable money passes are accepted; any other type returns a left value
	 * rather than throwing. This path makes no balance check and no empty-line check.
	 */
	Either<Exception, TempReceipt> newTempReceiptOriginDestination(Pass pass, String qrCode, Date datetime, Operator operator, 
			UserStatsPassTypes userStatsPassTypes, StatsPassType statsPassType, 
			VerificationCode verificationCode, String department, String line, Integer direction, Double fare, String note) {

		if(pass.isMoneyPassType()) {
			return Either.right(newTempReceipt(pass, qrCode, datetime, operator, "MoneyReceipt", userStatsPassTypes, statsPassType, verificationCode, department, line, direction, fare, note));
		}
		else if(pass.isRechargeableMoneyPassType()) {
			return Either.right(newTempReceipt(pass, qrCode, datetime, operator, "RechargeableMoneyReceipt", userStatsPassTypes, statsPassType, verificationCode, department, line, direction, fare, note));
		}
		return Either.left(new Exception("A temporary receipt with manual origin or destination selection can only be generated for money passes"));
		
	}

	private TempReceipt newTempReceipt(Pass pass, String qrCode, Date datetime, Operator operator, 
			String receiptType, UserStatsPassTypes userStatsPassTypes, StatsPassType statsPassType,  
			VerificationCode verificationCode, String department, String line, Integer direction, Double fare, String note) {

		String receiptQr;
		if(operator.isTitsa()){
			receiptQr = statsPassType.getReceiptQrTitsa();
		}
		else {
			receiptQr = statsPassType.getReceiptQrMtsa();
		}

		String tripId = userStatsPassTypes.getTransactionId().toString();
		String antifraudImage = userStatsPassTypes.getStatsAntifraud().getAntifraudImageBase64();
		String antifraudImageInverted = userStatsPassTypes.getStatsAntifraud().getAntifraudImageInvertedBase64();
		String passSerial;
		if (QrCodeTitsaUtils.isQrCodeTitsaRich(qrCode)) {
			passSerial = "00000";
		} else {
			passSerial = qrCode.substring(5, 10);
		}
		Date antifraudExpiration = getAntifraudImageExpirationDate();

		// The caller's fare fills both fare slots and the caller's direction replaces
		// DEFAULT_DIRECTION. No estimated stats are attached, the note is passed through, and the
		// trailing flags are set differently from the estimated variant.
		return TempReceipt.instance(tripId, datetime, receiptQr, antifraudImage, 
				antifraudImageInverted, fare, fare, direction, line, operator, 
				passSerial, pass, qrCode, receiptType, verificationCode.getVerificationCode(), antifraudExpiration, null, 
				department, note, null, true, false, true);
	}

	/**
	 * Adds the configured number of minutes to the current time. With a setting of 15, a receipt
	 * built at 10:00 expires at 10:15, and a negative setting gives a time in the past.
	 */
	private Date getAntifraudImageExpirationDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.MINUTE, dataManager.getSinglePassCancellationConfiguration().getAntiFraudImageTitsaExpirationMinutes());
		return calendar.getTime();
	}
}
