/*
 * Abstract base for a travel pass. It holds identity, display data, the route the pass is bound
 * to, validity dates, checkout timings and rule lists, mostly through plain getters and setters.
 * Subclasses supply the balance text, the check of a travel price against the balance, and six
 * kind flags. Two list-based checks decide which lines may be used, and one reports whether the
 * full route is set.
 */
package net.calroza.metrobel.model;

import java.util.Date;
import java.util.List;

import net.calroza.metrobel.model.enums.Operator;

public abstract class Pass {

	/**
	 * Identifies this pass; idPassType below identifies its kind, and the two are set separately.
	 */
	protected Long              idPass;

	protected Long				idPassType;

	protected String			color;

	protected String			name;

	protected String			commercialDescription;

	protected String			type;

	/**
	 * Route fields; hasOriginDestinationInformation needs all four of them non-null.
	 */
	private String				line;

	private String				direction;

	private String				originStop;

	private String				destinationStop;

	/**
	 * Kept as text, not a number, and returned as stored.
	 */
	private String				cancellationsMade;

	/**
	 * Separate from expirationDate further down: each has its own accessors, and neither setter
	 * changes the other.
	 */
	private Date				expires;

	/**
	 * Primitive flags, false until their setters run.
	 */
	private boolean				isCurrentPass;

	private boolean				isTravelAllowed;

	private boolean				isExchangeAllowed;

	private boolean				requiresCredentials;

	/**
	 * No getter; read only through isAcceptedAlternativeLine.
	 */
	private List<String>		lineAcceptedAlternatives;

	/**
	 * No getter; read only through isLineAllowed, where null or empty means no restriction.
	 */
	private List<String>		linesAllowOfflineCancellation;

	protected Operator			operator;

	private List<Profile>		profileConstraints;

	private boolean				alertVehicleDriver;

	private List<Operator>		requiredCheckoutOperators;

	/**
	 * Boxed timing values stay null until set, so callers must handle null rather than assume
	 * zero.
	 */
	private Integer 			checkoutDefaultTransferTimeMinutes;

	private Integer 			checkoutDelaySeconds;

	private Date 				topTimeForTransfer;

	private String				iconBase64;

	private boolean				verifiedProfile;

	private Date				expirationDate;

	private Integer				checkoutOfflineTimeoutMinutes;


	public Long getIdPass() {
		return idPass;
	}
	public void setIdPass(Long idPass) {
		this.idPass = idPass;
	}

	public Long getIdPassType() {
		return idPassType;
	}
	public void setIdPassType(Long idPassType) {
		this.idPassType 					= idPassType;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Display text of the remaining balance, formatted by the subclass; for example, MoneyPass
	 * appends the euro sign.
	 */
	public abstract String getBalance();

	/**
	 * Whether the pass can cover the given travel price; MoneyPass compares its balance with the
	 * price and treats an equal amount as enough.
	 */
	public abstract boolean hasEnoughBalance(Double travelPrice);

	public String getCommercialDescription() {
		return commercialDescription;
	}
	public void setCommercialDescription(String commercialDescription) {
		this.commercialDescription = commercialDescription;
	}

	public Date getExpires() {
		return expires;
	}
	public void setExpires(Date expires) {
		this.expires = expires;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public boolean isRequiresCredentials() {
		return requiresCredentials;
	}
	public void setRequiresCredentials(boolean requiresCredentials) {
		this.requiresCredentials 			= requiresCredentials;
	}

	public List<Profile> getProfileConstraints() {
		return profileConstraints;
	}
	public void setProfileConstraints(List<Profile> profileConstraints) {
		this.profileConstraints = profileConstraints;
	}

	public boolean isCurrentPass() {
		return isCurrentPass;
	}
	public void setCurrentPass(boolean isCurrentPass) {
		this.isCurrentPass = isCurrentPass;
	}

	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}

	public Operator getOperator() {
		return operator;
	}
	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public boolean isTravelAllowed() {
		return isTravelAllowed;
	}

	public void setTravelAllowed(boolean isTravelAllowed) {
		this.isTravelAllowed = isTravelAllowed;
	}

	public Date getTopTimeForTransfer() {
		return topTimeForTransfer;
	}

	public void setTopTimeForTransfer(Date topTimeForTransfer) {
		this.topTimeForTransfer = topTimeForTransfer;
	}

	public void setLinesAllowOfflineCancellation(List<String> linesAllowOfflineCancellation) {
		this.linesAllowOfflineCancellation = linesAllowOfflineCancellation;
	}

	/**
	 * A null or empty list allows every line; otherwise the line must appear in it. With
	 * ["L1","L2"], "L1" gives true and "L3" gives false.
	 */
	public boolean isLineAllowed(String line) {
		return (linesAllowOfflineCancellation == null || linesAllowOfflineCancellation.isEmpty()) || linesAllowOfflineCancellation.contains(line);
	}

	public void setLineAcceptedAlternatives(List<String> lineAcceptedAlternatives) {
		this.lineAcceptedAlternatives = lineAcceptedAlternatives;
	}

	/**
	 * Opposite default to isLineAllowed: a null or empty list accepts no alternative line, so with
	 * no list set, every line gives false.
	 */
	public boolean isAcceptedAlternativeLine(String line) {
		return (lineAcceptedAlternatives == null || lineAcceptedAlternatives.isEmpty()) ? false : lineAcceptedAlternatives.contains(line);
	}

	public boolean isExchangeAllowed() {
		return isExchangeAllowed;
	}

	public void setExchangeAllowed(boolean isExchangeAllowed) {
		this.isExchangeAllowed = isExchangeAllowed;
	}

	public String getIconBase64() {
		return iconBase64;
	}

	public void setIconBase64(String iconBase64) {
		this.iconBase64 = iconBase64;
	}

	public boolean isAlertVehicleDriver() {
		return alertVehicleDriver;
	}

	public void setAlertVehicleDriver(boolean alertVehicleDriver) {
		this.alertVehicleDriver = alertVehicleDriver;
	}

	public List<Operator> getRequiredCheckoutOperators() {
		return requiredCheckoutOperators;
	}

	public void setRequiredCheckoutOperators(List<Operator> requiredCheckoutOperators) {
		this.requiredCheckoutOperators = requiredCheckoutOperators;
	}

	public Integer getCheckoutDefaultTransferTimeMinutes() {
		return checkoutDefaultTransferTimeMinutes;
	}

	public void setCheckoutDefaultTransferTimeMinutes(Integer checkoutDefaultTransferTimeMinutes) {
		this.checkoutDefaultTransferTimeMinutes = checkoutDefaultTransferTimeMinutes;
	}

	public boolean isVerifiedProfile() {
		return verifiedProfile;
	}

	public void setVerifiedProfile(boolean verifiedProfile) {
		this.verifiedProfile = verifiedProfile;
	}

	/**
	 * Kind flags: each subclass answers for itself, and MoneyPass returns true only for
	 * isMoneyPassType.
	 */
	public abstract boolean isTripsPassType();

	public abstract boolean isMoneyPassType();

	public abstract boolean isRechargeableMoneyPassType();

	public abstract boolean isSlideWindowPassType();

	public abstract boolean isZCTPassType();

	public abstract boolean isRewardPointsEntriesType();

	public Integer getCheckoutDelaySeconds() {
		return checkoutDelaySeconds;
	}

	public void setCheckoutDelaySeconds(Integer checkoutDelaySeconds) {
		this.checkoutDelaySeconds = checkoutDelaySeconds;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public Integer getCheckoutOfflineTimeoutMinutes() {
		return checkoutOfflineTimeoutMinutes;
	}

	public void setCheckoutOfflineTimeoutMinutes(Integer checkoutOfflineTimeoutMinutes) {
		this.checkoutOfflineTimeoutMinutes = checkoutOfflineTimeoutMinutes;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getOriginStop() {
		return originStop;
	}

	public void setOriginStop(String originStop) {
		this.originStop = originStop;
	}

	public String getDestinationStop() {
		return destinationStop;
	}

	public void setDestinationStop(String destinationStop) {
		this.destinationStop = destinationStop;
	}

	public String getCancellationsMade() {
		return cancellationsMade;
	}

	public void setCancellationsMade(String cancellationsMade) {
		this.cancellationsMade = cancellationsMade;
	}

	/**
	 * Only null is tested, so empty strings count as present; if any one of the four is null, the
	 * result is false.
	 */
	public boolean hasOriginDestinationInformation() {
		boolean hasLine 			= line			!= null;
		boolean hasDirection		= direction		!= null;
		boolean hasOriginStop		= originStop	!= null;
		boolean hasDestinationStop	= destinationStop != null;
		return hasLine && hasDirection && hasOriginStop && hasDestinationStop;
	}

}
