package net.calroza.metrobel.model;

import java.util.Date;

import net.calroza.metrobel.model.enums.CheckoutStatus;

/**
 * Base for all receipt kinds; subclasses supply the total amount, the rate price and the type
 * text. Natural ordering puts the newest cancellation first.
 */
public abstract class Receipt implements Comparable<Receipt> {
	
	/**
	 * Type names kept as string constants; what getType() returns is up to each subclass.
	 */
	public static final String TYPE_MONEY_RECEIPT = "MoneyReceipt";
	public static final String TYPE_TRIPS_RECEIPT = "TripsReceipt";
	public static final String TYPE_SLIDE_WINDOW_RECEIPT = "SlideWindowReceipt";
	public static final String TYPE_RECHARGEABLE_MONEY_RECEIPT = "RechargeableMoneyReceipt";

	
	protected String code;
	private String stopCode;
	protected Date cancellationTime;
	protected Trip trip;
	private String passName;
	private CancellationPromotion cancellationPromotion;
	/**
	 * Starts false; only setSuccessCancellation changes it.
	 */
	private boolean successCancellation = false;
	private String currentAntifraudImageBase64;
	private String currentAntifraudImageInvertedBase64;
	/**
	 * Both operator flags default to false, which selects the "MTSA-" form in
	 * getVehicleDescription.
	 */
	private boolean isTitsaOperator;
	private boolean isTempReceipt;
	private ReceiptTitsa receiptTitsa;
	private boolean isTadOperator;
	private String receiptQrImageBase64;
	private boolean alertVehicleDriver;
	
	private CheckoutStatus checkoutStatus;
	/**
	 * Gap in milliseconds, by its name. Nothing here derives checkoutFrom or checkoutUntil from
	 * it, so the three values are set independently.
	 */
	private Long checkoutGapMillis;
	private Date checkoutFrom;
	private Date checkoutUntil;
	
	private String transactionId;
	
	private boolean verifiedProfile;
	
	/**
	 * Operator flags are checked in order, so a receipt with both the Titsa and Tad flags set gets
	 * the Titsa form. trip must be set in every branch, and receiptTitsa too in the Titsa branch,
	 * or a NullPointerException follows. For vehicle 12 and verification code AB, the Titsa form
	 * is "12-AB".
	 */
	public String getVehicleDescription(){
		
		if(isTitsaOperator){
			
			return trip.getVehicle() + "-" + this.receiptTitsa.getVerificationCode();
		}else if(isTadOperator){
			
			// The Tad form prefixes "D-", giving "D-12" for vehicle 12; every other operator gets
			// "MTSA-".
			return "D-" + trip.getVehicle();
		}else{
			
			return "MTSA-" + trip.getVehicle();
		}
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}


	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}
	

	/**
	 * @return the stopCode
	 */
	public String getStopCode() {
		return stopCode;
	}


	/**
	 * @param stopCode the stopCode to set
	 */
	public void setStopCode(String stopCode) {
		this.stopCode = stopCode;
	}


	/**
	 * @return the cancellationTime
	 */
	public Date getCancellationTime() {
		return cancellationTime;
	}


	/**
	 * @param cancellationTime the cancellationTime to set
	 */
	public void setCancellationTime(Date cancellationTime) {
		this.cancellationTime = cancellationTime;
	}


	/**
	 * @return the trip
	 */
	public Trip getTrip() {
		return trip;
	}


	/**
	 * @param trip the trip to set
	 */
	public void setTrip(Trip trip) {
		this.trip = trip;
	}


	@Override
	public int compareTo(Receipt receipt) {
		
		// The arguments are reversed, so later cancellation times sort first: a receipt at 10:00
		// comes before one at 09:00. Both receipts need a cancellationTime, or a
		// NullPointerException is thrown.
		return receipt.getCancellationTime().compareTo(getCancellationTime());
	}


	/**
	 * @return the passName
	 */
	public String getPassName() {
		return passName;
	}


	/**
	 * @param passName the passName to set
	 */
	public void setPassName(String passName) {
		this.passName = passName;
	}
	
	public abstract String getTotalAmount();

	/**
	 * @return the cancellationPromotion
	 */
	public CancellationPromotion getCancellationPromotion() {
		
		return cancellationPromotion;
	}


	/**
	 * @param cancellationPromotion the cancellationPromotion to set
	 */
	public void setCancellationPromotion(CancellationPromotion cancellationPromotion) {
		this.cancellationPromotion = cancellationPromotion;
	}


	/**
	 * @return the successCancellation
	 */
	public boolean isSuccessCancellation() {
		return successCancellation;
	}


	/**
	 * @param successCancellation the successCancellation to set
	 */
	public void setSuccessCancellation(boolean successCancellation) {
		this.successCancellation = successCancellation;
	}


	/**
	 * @return the currentAntifraudImageBase64
	 */
	public String getCurrentAntifraudImageBase64() {
		return currentAntifraudImageBase64;
	}


	/**
	 * @param currentAntifraudImageBase64 the currentAntifraudImageBase64 to set
	 */
	public void setCurrentAntifraudImageBase64(String currentAntifraudImageBase64) {
		this.currentAntifraudImageBase64 = currentAntifraudImageBase64;
	}


	/**
	 * @return the currentAntifraudImageInvertedBase64
	 */
	public String getCurrentAntifraudImageInvertedBase64() {
		return currentAntifraudImageInvertedBase64;
	}


	/**
	 * @param currentAntifraudImageInvertedBase64 the currentAntifraudImageInvertedBase64 to set
	 */
	public void setCurrentAntifraudImageInvertedBase64(String currentAntifraudImageInvertedBase64) {
		this.currentAntifraudImageInvertedBase64 = currentAntifraudImageInvertedBase64;
	}


	/**
	 * @return the isTitsaOperator
	 */
	public boolean isTitsaOperator() {
		return isTitsaOperator;
	}


	/**
	 * @param isTitsaOperator the isTitsaOperator to set
	 */
	public void setTitsaOperator(boolean isTitsaOperator) {
		this.isTitsaOperator = isTitsaOperator;
	}


	/**
	 * @return the isTempReceipt
	 */
	public boolean isTempReceipt() {
		return isTempReceipt;
	}


	/**
	 * @param isTempReceipt the isTempReceipt to set
	 */
	public void setTempReceipt(boolean isTempReceipt) {
		this.isTempReceipt = isTempReceipt;
	}


	/**
	 * @return the receiptTitsa
	 */
	public ReceiptTitsa getReceiptTitsa() {
		return receiptTitsa;
	}


	/**
	 * @param receiptTitsa the receiptTitsa to set
	 */
	public void setReceiptTitsa(ReceiptTitsa receiptTitsa) {
		this.receiptTitsa = receiptTitsa;
	}


	/**
	 * @return the isTadOperator
	 */
	public boolean isTadOperator() {
		return isTadOperator;
	}


	/**
	 * @param isTadOperator the isTadOperator to set
	 */
	public void setTadOperator(boolean isTadOperator) {
		this.isTadOperator = isTadOperator;
	}


	/**
	 * @return the receiptQrImageBase64
	 */
	public String getReceiptQrImageBase64() {
		return receiptQrImageBase64;
	}


	/**
	 * @param receiptQrImageBase64 the receiptQrImageBase64 to set
	 */
	public void setReceiptQrImageBase64(String receiptQrImageBase64) {
		this.receiptQrImageBase64 = receiptQrImageBase64;
	}


	/**
	 * @return the alertVehicleDriver
	 */
	public boolean isAlertVehicleDriver() {
		return alertVehicleDriver;
	}


	/**
	 * @param alertVehicleDriver the alertVehicleDriver to set
	 */
	public void setAlertVehicleDriver(boolean alertVehicleDriver) {
		this.alertVehicleDriver = alertVehicleDriver;
	}


	/**
	 * @return the checkoutStatus
	 */
	public CheckoutStatus getCheckoutStatus() {
		return checkoutStatus;
	}


	/**
	 * @param checkoutStatus the checkoutStatus to set
	 */
	public void setCheckoutStatus(CheckoutStatus checkoutStatus) {
		this.checkoutStatus = checkoutStatus;
	}


	/**
	 * @return the checkoutGapMillis
	 */
	public Long getCheckoutGapMillis() {
		return checkoutGapMillis;
	}


	/**
	 * @param checkoutGapMillis the checkoutGapMillis to set
	 */
	public void setCheckoutGapMillis(Long checkoutGapMillis) {
		this.checkoutGapMillis = checkoutGapMillis;
	}


	/**
	 * @return the checkoutFrom
	 */
	public Date getCheckoutFrom() {
		return checkoutFrom;
	}


	/**
	 * @param checkoutFrom the checkoutFrom to set
	 */
	public void setCheckoutFrom(Date checkoutFrom) {
		this.checkoutFrom = checkoutFrom;
	}


	/**
	 * @return the checkoutUntil
	 */
	public Date getCheckoutUntil() {
		return checkoutUntil;
	}


	/**
	 * @param checkoutUntil the checkoutUntil to set
	 */
	public void setCheckoutUntil(Date checkoutUntil) {
		this.checkoutUntil = checkoutUntil;
	}


	/**
	 * @return the transactionId
	 */
	public String getTransactionId() {
		return transactionId;
	}
	
	public abstract String getRatePrice();


	/**
	 * @param transactionId the transactionId to set
	 */
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	public abstract String getType();


	/**
	 * @return the verifiedProfile
	 */
	public boolean isVerifiedProfile() {
		return verifiedProfile;
	}


	/**
	 * @param verifiedProfile the verifiedProfile to set
	 */
	public void setVerifiedProfile(boolean verifiedProfile) {
		this.verifiedProfile = verifiedProfile;
	}

	
}
