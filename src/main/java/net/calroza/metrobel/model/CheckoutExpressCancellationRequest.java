package net.calroza.metrobel.model;

import java.io.Serializable;

import net.calroza.metrobel.model.enums.CheckoutCancellationRequestStatus;
import net.calroza.metrobel.model.enums.LocationType;

/**
 * Esta clase es el objeto de negocio o modelo que guarda la informacion relacionado
 * con la peticion de checkout.
 */
public class CheckoutExpressCancellationRequest implements Serializable {

    /**
     * Same fixed value as CheckoutCancellationRequest. The two classes share no parent, so each
     * keeps its own serialized form.
     */
    private static final long serialVersionUID = -1;
    //Momento de la cancelacion con el timestamp local.
    protected Long mobileCheckoutTime;
    // Codigo QR del a cancelacion
    protected String checkoutQrCode;
    // Localizacion precision en m.
    protected Double locationAccurate;
    // Posicion x
    protected Double locationX;
    // Posicion y
    protected Double locationY;
    /**
     * Every field here is protected, so subclasses and classes in this package can change state
     * without the setters. locationType holds a LocationType name, UNKNOWN by default.
     */
    protected String locationType = LocationType.UNKNOWN.name();
    // TimeStamp server del momento de la localizacion
    protected Long locationTime;
    // Timestamp local en el momiento de localizacion y momento GPS Master
    protected Long locationMobileTime;
    // Id de la transaccion remota
    protected String transactionId;
    // Mensaje de Error de la remota.
    protected String errorMessage = "";

    //Estado de la petición
    protected CheckoutCancellationRequestStatus status = CheckoutCancellationRequestStatus.NO_CHECKOUT;

    /**
     * transactionId takes the place of receiptNumber in CheckoutCancellationRequest.
     */
    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * @return the checkoutQrCode
     */
    public String getCheckoutQrCode() {
        return checkoutQrCode;
    }

    /**
     * @param checkoutQrCode the checkoutQrCode to set
     */
    public void setCheckoutQrCode(String checkoutQrCode) {
        this.checkoutQrCode = checkoutQrCode;
    }

    /**
     * @return the mobileCheckoutTime
     */
    public Long getMobileCheckoutTime() {
        return mobileCheckoutTime;
    }

    /**
     * @param mobileCheckoutTime the mobileCheckoutTime to set
     */
    public void setMobileCheckoutTime(Long mobileCheckoutTime) {
        this.mobileCheckoutTime = mobileCheckoutTime;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public Double getLocationX() {
        return locationX;
    }

    public void setLocationX(Double locationX) {
        this.locationX = locationX;
    }

    public Double getLocationY() {
        return locationY;
    }

    public void setLocationY(Double locationY) {
        this.locationY = locationY;
    }

    public Double getLocationAccurate() {
        return locationAccurate;
    }

    public void setLocationAccurate(Double locationAccurate) {
        this.locationAccurate = locationAccurate;
    }

    public Long getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(Long locationTime) {
        this.locationTime = locationTime;
    }

    public Long getLocationMobileTime() {
        return locationMobileTime;
    }

    public void setLocationMobileTime(Long locationMobileTime) {
        this.locationMobileTime = locationMobileTime;
    }

    public CheckoutCancellationRequestStatus getStatus() {
        return status;
    }

    public void setStatus(CheckoutCancellationRequestStatus status) {
        this.status = status;
    }

    /**
     * Must match a CheckoutCancellationRequestStatus constant name exactly, or valueOf throws
     * IllegalArgumentException; a null name throws NullPointerException.
     */
    public void setStatusName(String statusName) {
        this.status = CheckoutCancellationRequestStatus.valueOf(statusName);
    }

    /**
     * Needs a non-null status; after setStatus(null) this throws NullPointerException. New objects
     * start at NO_CHECKOUT.
     */
    public String getStatusName() {
        return this.status.name();
    }

    /**
     * Defaults to an empty string rather than null.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
