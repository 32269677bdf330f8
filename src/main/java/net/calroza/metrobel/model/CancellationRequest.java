package net.calroza.metrobel.model;

import java.io.Serializable;

import net.calroza.metrobel.model.enums.CancellationRequestStatus;
import net.calroza.metrobel.model.enums.LocationType;

/**
 * Esta clase es el objeto de negocio o modelo que guarda la informacion relacionado con la petición de cambio
 * estado.
 */
public class CancellationRequest implements Serializable {


    /**
     * Fixed id so serialized requests stay readable after the class changes. Altering it makes
     * previously serialized instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = 8234762558709490095L;

    //Id del Pase
    protected Long idPass;

    //Id del Anuncio
    private Long idAdvertisement;

    //Momento de la cancelacion con el timestamp local.
    private Long mobileCancellationTime;

    // Codigo QR del a cancelacion
    protected String qrCode;

    // Id de la transaccion remota
    protected String transactionId;

    // Mensaje de Error de la remota.
    protected String errorMessage = "";

    //Estado de la petición
    protected CancellationRequestStatus status = CancellationRequestStatus.NO_CANCELLATION;

    //Tipo de localization
    private String locationType = LocationType.UNKNOWN.name();

    // Posicion X
    private Double locationX;

    // Posicion Y
    private Double locationY;

    // Localizacion precision m
    private Double locationAccurate;

    // TimeStamp server del momento de la localizacion
    private Long locationTime;

    // Timestamp local en el momiento de localizacion y momento GPS Master
    private Long locationMobileTime;

    /*********** Atributos para la gestion de incidencias *****************/

    // Indica si el proceso de cancelacion se hace con la central degradada.
    private boolean degradedConnectionMode;

    // Indica el tiempo necesario para la sincronización de los datos personales
    private Long syncPersonalDataElapsedTime;

    // Indica logica de Estimacion correspondiente al qrCode.
    private EstimatedStatsDto estimatedStats;

    // Linea estimada
    protected String line;

    // Direccion estimada.
    protected Integer direction;

    // Parada origin estimada.
    protected String originStop;

    // Parada destino estimada.
    private String destinationStop;

    // Tarifa estimada.
    private Double appliedPrice;

    //DATOS DE TAD asociados a la incidencia

    // Nombre taxista autorizado.
    private String tadName;

    // Prefijo, numero y sufijo de NIF
    private String tadNif;

    // Tfno contacto
    private String tadPhone;

    // Licencia del conductor
    private String tadLicense;

    // zona TAD
    private String tadZone;
    // hora exacta taximetro
    private Long tadTerminalDate;

    // Posicion x de donde se situa TAD
    private Double tadLocationX;

    // Posicion y de donde se situa TAD
    private Double tadLocationY;

    // referencia de reserva
    private String tadBookingReference;

    // firma del qrCode
    private String tadQrSignature;

    /**
     * @return the idPass
     */
    public Long getIdPass() {
        // idPass, qrCode and transactionId are protected, so subclasses can change them without
        // these setters.
        return idPass;
    }

    public void setIdPass(Long idPass) {
        this.idPass = idPass;
    }

    /**
     * @return the idAdvertisement
     */
    public Long getIdAdvertisement() {
        // idAdvertisement is private, unlike idPass, so subclasses reach it only through this
        // getter and setter.
        return idAdvertisement;
    }

    public void setIdAdvertisement(Long idAdvertisement) {
        this.idAdvertisement = idAdvertisement;
    }

    /**
     * @return the mobileCancellationTime
     */
    public Long getMobileCancellationTime() {
        return mobileCancellationTime;
    }

    /**
     * @param mobileCancellationTime the mobileCancellationTime to set
     */
    public void setMobileCancellationTime(Long mobileCancellationTime) {
        this.mobileCancellationTime = mobileCancellationTime;
    }

    /**
     * @return the qrCode
     */
    public String getQrCode() {
        return qrCode;
    }

    /**
     * @param qrCode the qrCode to set
     */
    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    /**
     * @return the transactionId
     */
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * @param transactionId the transactionId to set
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Inverse of getStatusName. The argument must be the exact, case-sensitive name of a
     * CancellationRequestStatus constant, or valueOf throws IllegalArgumentException. A null name
     * throws NullPointerException.
     */
    public void setStatusName(String statusName) {
        this.status = CancellationRequestStatus.valueOf(statusName);
    }

    /**
     * Needs a non-null status. New objects start at NO_CANCELLATION, but after setStatus(null)
     * this throws NullPointerException.
     */
    public String getStatusName() {
        return this.status.name();
    }

    /**
     * Starts as an empty string rather than null, so callers can compare or append it without a
     * null check until setErrorMessage(null) is called.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * @return the status
     */
    public CancellationRequestStatus getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(CancellationRequestStatus status) {
        // Null is stored as given; see getStatusName, which needs a value.
        this.status = status;
    }

    /**
     * Holds a LocationType constant name as text, UNKNOWN by default. The setter does not check
     * that the string is one of the constants.
     */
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

    /**
     * locationTime and locationMobileTime come from different clocks, server and device, so
     * compare them only as an offset between the two.
     */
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

    /**
     * Primitive, so it is false unless set, while the other optional fields start as null.
     */
    public boolean isDegradedConnectionMode() {
        return degradedConnectionMode;
    }

    public void setDegradedConnectionMode(boolean degradedConnectionMode) {
        this.degradedConnectionMode = degradedConnectionMode;
    }

    public Long getSyncPersonalDataElapsedTime() {
        return syncPersonalDataElapsedTime;
    }

    public void setSyncPersonalDataElapsedTime(Long syncPersonalDataElapsedTime) {
        this.syncPersonalDataElapsedTime = syncPersonalDataElapsedTime;
    }

    /**
     * The same EstimatedStatsDto instance is stored and returned. Its type must stay Serializable
     * for this request to serialize.
     */
    public EstimatedStatsDto getEstimatedStats() {
        return estimatedStats;
    }

    public void setEstimatedStats(EstimatedStatsDto estimatedStats) {
        this.estimatedStats = estimatedStats;
    }

    /**
     * line, direction and originStop are protected, so subclasses can write them directly without
     * these setters.
     */
    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    /**
     * Integer wrapper, so null means no direction was set; unboxing it into an int then throws
     * NullPointerException.
     */
    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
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

    public Double getAppliedPrice() {
        return appliedPrice;
    }

    /**
     * Double, so the fee is held in binary floating point; adding values can show rounding, e.g.
     * 0.1 + 0.2 = 0.30000000000000004.
     */
    public void setAppliedPrice(Double appliedPrice) {
        this.appliedPrice = appliedPrice;
    }

    public String getTadName() {
        return tadName;
    }

    public void setTadName(String tadName) {
        this.tadName = tadName;
    }

    public String getTadNif() {
        return tadNif;
    }

    public void setTadNif(String tadNif) {
        this.tadNif = tadNif;
    }

    public String getTadPhone() {
        return tadPhone;
    }

    public void setTadPhone(String tadPhone) {
        this.tadPhone = tadPhone;
    }

    public String getTadLicense() {
        return tadLicense;
    }

    public void setTadLicense(String tadLicense) {
        this.tadLicense = tadLicense;
    }

    public String getTadZone() {
        return tadZone;
    }

    public void setTadZone(String tadZone) {
        this.tadZone = tadZone;
    }

    public Long getTadTerminalDate() {
        return tadTerminalDate;
    }

    public void setTadTerminalDate(Long tadTerminalDate) {
        this.tadTerminalDate = tadTerminalDate;
    }

    public Double getTadLocationX() {
        return tadLocationX;
    }

    public void setTadLocationX(Double tadLocationX) {
        this.tadLocationX = tadLocationX;
    }

    public Double getTadLocationY() {
        return tadLocationY;
    }

    public void setTadLocationY(Double tadLocationY) {
        this.tadLocationY = tadLocationY;
    }

    public String getTadBookingReference() {
        return tadBookingReference;
    }

    public void setTadBookingReference(String tadBookingReference) {
        this.tadBookingReference = tadBookingReference;
    }

    public String getTadQrSignature() {
        return tadQrSignature;
    }

    public void setTadQrSignature(String tadQrSignature) {
        this.tadQrSignature = tadQrSignature;
    }

    /**
     * Lists every field in declaration order, including tadName, tadNif and tadPhone, so the
     * output carries whatever those fields hold.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CancellationRequest [idPass=");
        builder.append(idPass);
        builder.append(", idAdvertisement=");
        builder.append(idAdvertisement);
        builder.append(", mobileCancellationTime=");
        builder.append(mobileCancellationTime);
        builder.append(", qrCode=");
        builder.append(qrCode);
        builder.append(", transactionId=");
        builder.append(transactionId);
        builder.append(", errorMessage=");
        builder.append(errorMessage);
        builder.append(", status=");
        builder.append(status);
        builder.append(", locationType=");
        builder.append(locationType);
        builder.append(", locationX=");
        builder.append(locationX);
        builder.append(", locationY=");
        builder.append(locationY);
        builder.append(", locationAccurate=");
        builder.append(locationAccurate);
        builder.append(", locationTime=");
        builder.append(locationTime);
        builder.append(", locationMobileTime=");
        builder.append(locationMobileTime);
        builder.append(", degradedConnectionMode=");
        builder.append(degradedConnectionMode);
        builder.append(", syncPersonalDataElapsedTime=");
        builder.append(syncPersonalDataElapsedTime);
        builder.append(", estimatedStats=");
        builder.append(estimatedStats);
        builder.append(", line=");
        builder.append(line);
        builder.append(", direction=");
        builder.append(direction);
        builder.append(", originStop=");
        builder.append(originStop);
        builder.append(", destinationStop=");
        builder.append(destinationStop);
        builder.append(", appliedPrice=");
        builder.append(appliedPrice);
        builder.append(", tadName=");
        builder.append(tadName);
        builder.append(", tadNif=");
        builder.append(tadNif);
        builder.append(", tadPhone=");
        builder.append(tadPhone);
        builder.append(", tadLicense=");
        builder.append(tadLicense);
        builder.append(", tadZone=");
        builder.append(tadZone);
        builder.append(", tadTerminalDate=");
        builder.append(tadTerminalDate);
        builder.append(", tadLocationX=");
        builder.append(tadLocationX);
        builder.append(", tadLocationY=");
        builder.append(tadLocationY);
        builder.append(", tadBookingReference=");
        builder.append(tadBookingReference);
        builder.append(", tadQrSignature=");
        builder.append(tadQrSignature);
        builder.append("]");
        return builder.toString();
    }

}
