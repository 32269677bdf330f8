package net.calroza.metrobel.model;

import java.util.Date;

/**
 * Extra data for a receipt whose Titsa flag is set; Receipt.getVehicleDescription reads
 * verificationCode from it. All booleans start false and all references null.
 */
public class ReceiptTitsa {


	private Date antifraudImageExpirationDate;
	private boolean requiresCredentials;
	
	private String originStop;
	private String destinationStop;
	
	private boolean originStopManualSelection;
	private boolean destinationStopManualSelection;
	
	private boolean isOriginDestination;
	
	private boolean hasVerificationStopWarning;
	
	/**
	 * Appended after a "-" to the vehicle in Receipt.getVehicleDescription. If this is null, that
	 * result contains the text "null", since string concatenation renders null that way.
	 */
	private String verificationCode;

	/**
	 * @return the verificationCode
	 */
	public String getVerificationCode() {
		return verificationCode;
	}

	/**
	 * @param verificationCode the verificationCode to set
	 */
	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	/**
	 * @return the antifraudImageExpirationDate
	 */
	public Date getAntifraudImageExpirationDate() {
		
		return antifraudImageExpirationDate;
	}

	/**
	 * @param antifraudImageExpirationDate the antifraudImageExpirationDate to set
	 */
	public void setAntifraudImageExpirationDate(Date antifraudImageExpirationDate) {
		// Keeps the caller's Date reference, so later changes to that Date object show through the
		// getter.
		this.antifraudImageExpirationDate = antifraudImageExpirationDate;
	}

	/**
	 * @return the requiresCredentials
	 */
	public boolean isRequiresCredentials() {
		return requiresCredentials;
	}

	/**
	 * @param requiresCredentials the requiresCredentials to set
	 */
	public void setRequiresCredentials(boolean requiresCredentials) {
		this.requiresCredentials = requiresCredentials;
	}

	/**
	 * @return the originStop
	 */
	public String getOriginStop() {
		return originStop;
	}

	/**
	 * @param originStop the originStop to set
	 */
	public void setOriginStop(String originStop) {
		this.originStop = originStop;
	}

	/**
	 * @return the destinationStop
	 */
	public String getDestinationStop() {
		return destinationStop;
	}

	/**
	 * @param destinationStop the destinationStop to set
	 */
	public void setDestinationStop(String destinationStop) {
		this.destinationStop = destinationStop;
	}

	/**
	 * @return the originStopManualSelection
	 */
	public boolean isOriginStopManualSelection() {
		return originStopManualSelection;
	}

	/**
	 * @param originStopManualSelection the originStopManualSelection to set
	 */
	public void setOriginStopManualSelection(boolean originStopManualSelection) {
		this.originStopManualSelection = originStopManualSelection;
	}

	/**
	 * @return the destinationStopManualSelection
	 */
	public boolean isDestinationStopManualSelection() {
		return destinationStopManualSelection;
	}

	/**
	 * @param destinationStopManualSelection the destinationStopManualSelection to set
	 */
	public void setDestinationStopManualSelection(boolean destinationStopManualSelection) {
		this.destinationStopManualSelection = destinationStopManualSelection;
	}

	/**
	 * @return the isOriginDestination
	 */
	public boolean isOriginDestination() {
		return isOriginDestination;
	}

	/**
	 * @param isOriginDestination the isOriginDestination to set
	 */
	public void setOriginDestination(boolean isOriginDestination) {
		// The field is named isOriginDestination, but JavaBeans naming derives the property name
		// originDestination from these accessors.
		this.isOriginDestination = isOriginDestination;
	}

	/**
	 * @return the hasVerificationStopWarning
	 */
	public boolean hasVerificationStopWarning() {
		// Uses a "has" prefix, so JavaBeans introspection does not treat this method as a property
		// getter.
		return hasVerificationStopWarning;
	}

	/**
	 * @param hasVerificationStopWarning the hasVerificationStopWarning to set
	 */
	public void setHasVerificationStopWarning(boolean hasVerificationStopWarning) {
		this.hasVerificationStopWarning = hasVerificationStopWarning;
	}
	
}
