package net.calroza.metrobel.model;

import java.io.Serializable;

import net.calroza.metrobel.model.enums.CheckoutCancellationRequestStatus;
import net.calroza.metrobel.model.enums.LocationType;

/**
 * Esta clase es el objeto de negocio o modelo que guarda la informacion relacionado
 * con la peticion de checkout.
 */
public class CheckoutCancellationRequest implements Serializable {

    /**
     * Fixed at -1. Changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -1;
    //Momento de la cancelacion con el timestamp local.
    private Long mobileCheckoutTime;
    // Codigo QR del a cancelacion
    private String checkoutQrCode;
    // Localizacion precision en m.
    private Double locationAccurate;
    // Posicion x
    private Double locationX;
    // Posicion y
    private Double locationY;
    /**
     * Stores a LocationType constant name as text, UNKNOWN until set. The setter accepts any
     * string.
     */
    private String locationType = LocationType.UNKNOWN.name();
    // TimeStamp server del momento de la localizacion
    private Long locationTime;
    // Timestamp local en el momiento de localizacion y momento GPS Master
    private Long locationMobileTime;
    // Mensaje de Error de la remota.
    private String errorMessage = "";
    // numero de recibo
    private String receiptNumber;

    //Estado de la petición
    protected CheckoutCancellationRequestStatus status = CheckoutCancellationRequestStatus.NO_CHECKOUT;

    /**
     * receiptNumber exists only here; CheckoutExpressCancellationRequest carries transactionId
     * instead.
     */
    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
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

    /**
     * Location values are wrappers and stay null until set; unboxing an unset one throws
     * NullPointerException.
     */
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
     * Must match a CheckoutCancellationRequestStatus constant name exactly. Anything else makes
     * valueOf throw IllegalArgumentException, and null throws NullPointerException.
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
     * Defaults to an empty string, not null.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
