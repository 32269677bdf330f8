/*
 * Holds one temporary receipt as a read-only snapshot: the static instance factory passes all 23
 * values to the private constructor, which stores them as given, and the class then offers only
 * getters and a toString for logs. Nothing in the class changes a field after construction, so a
 * different value needs a new object built through instance. Because it is Serializable, every
 * object it holds, such as its Pass and EstimatedStatsDto, must also be serializable for a full
 * instance to be written.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;
import java.util.Date;

import net.calroza.metrobel.model.enums.Operator;

public class TempReceipt implements Serializable {

    /**
     * Java serialization refuses to read a stream written with a different serialVersionUID, so
     * changing this value stops objects written with the current value from being read back.
     */
    private static final long serialVersionUID = -1L;

    private String code;
    private Date cancellationTime;
    /**
     * Image fields hold Base64 text rather than raw bytes, so they travel as plain strings; the
     * normal and inverted antifraud images are stored separately, and neither is derived from the
     * other here.
     */
    private String receiptQrImageBase64;
    private String currentAntifraudImageBase64;
    private String currentAntifraudImageInvertedBase64;
    /**
     * ratePrice and totalAmount are boxed Doubles and may be null; ratePrice has the same Double
     * type that hasEnoughBalance takes in TripsPass and ZctPass.
     */
    private Double ratePrice;
    private Double totalAmount;
    private Integer direction;
    private String line;
    /**
     * Typed as the Operator enum here, whereas Trip keeps its operator as a plain String, so
     * moving a value between the two needs a conversion.
     */
    private Operator operator;
    private String vehicle;
    private Pass pass;
    private String qrCode;
    private String type;
    private String verificationCode;
    private Date antifraudImageExpirationDate;
    private EstimatedStatsDto estimatedStats;
    /**
     * A String here, matching the String transactionId of UpdateTempReceiptResponse but not the
     * Long one in UserStatsPassTypes.
     */
    private String transactionId;
    private String originStop;
    private String destinationStop;
    /**
     * Primitive flags would default to false, but the constructor sets all three from the caller's
     * arguments.
     */
    private boolean originStopManualSelection;
    private boolean destinationStopManualSelection;
    private boolean isOriginDestination;

    /**
     * Private, so the factory is the only public way to build one; each argument goes straight
     * into its field, keeping the caller's Date and Pass references rather than copies.
     */
    private TempReceipt(final String code, final Date cancellationTime, final String receiptQrImageBase64,
                    final String currentAntifraudImageBase64, final String currentAntifraudImageInvertedBase64,
                    final Double ratePrice, final Double totalAmount,
                    final Integer direction, final String line, final Operator operator, final String vehicle,
                    final Pass pass, final String qrCode, final String type, final String verificationCode,
                    final Date antifraudImageExpirationDate, final EstimatedStatsDto estimatedStats,
                    final String transactionId, final String originStop, final String destinationStop,
                    final boolean originStopManualSelection, final boolean destinationStopManualSelection,
                    final boolean isOriginDestination) {
        this.code = code;
        this.cancellationTime = cancellationTime;
        this.receiptQrImageBase64 = receiptQrImageBase64;
        this.currentAntifraudImageBase64 = currentAntifraudImageBase64;
        this.currentAntifraudImageInvertedBase64 = currentAntifraudImageInvertedBase64;
        this.ratePrice = ratePrice;
        this.totalAmount = totalAmount;
        this.direction = direction;
        this.line = line;
        this.operator = operator;
        this.vehicle = vehicle;
        this.pass = pass;
        this.qrCode = qrCode;
        this.type = type;
        this.verificationCode = verificationCode;
        this.antifraudImageExpirationDate = antifraudImageExpirationDate;
        this.estimatedStats = estimatedStats;
        this.transactionId = transactionId;
        this.originStop = originStop;
        this.destinationStop = destinationStop;
        this.originStopManualSelection = originStopManualSelection;
        this.destinationStopManualSelection = destinationStopManualSelection;
        this.isOriginDestination = isOriginDestination;
    }

    /**
     * Arguments are positional and many share a type: swapping two of the twelve String arguments,
     * the two Dates or the three trailing booleans still compiles and silently stores values in
     * the wrong fields, so callers must follow exactly this order.
     */
    public static TempReceipt instance(final String code, final Date cancellationTime,
                                       final String receiptQrImageBase64, final String currentAntifraudImageBase64,
                                       final String currentAntifraudImageInvertedBase64,
                                       final Double ratePrice, final Double totalAmount, final Integer direction,
                                       final String line, final Operator operator, final String vehicle,
                                       final Pass pass, final String qrCode, final String type,
                                       final String verificationCode, final Date antifraudImageExpirationDate,
                                       final EstimatedStatsDto estimatedStats, final String transactionId,
                                       final String originStop, final String destinationStop,
                                       final boolean originStopManualSelection,
                                       final boolean destinationStopManualSelection, final boolean isOriginDestination) {
        return new TempReceipt(code, cancellationTime, receiptQrImageBase64, currentAntifraudImageBase64,
                        currentAntifraudImageInvertedBase64, ratePrice, totalAmount, direction,
                        line, operator, vehicle, pass, qrCode, type, verificationCode, antifraudImageExpirationDate,
                        estimatedStats, transactionId, originStop, destinationStop, originStopManualSelection,
                        destinationStopManualSelection, isOriginDestination);
    }

    public String getCode() {
        return code;
    }

    public Date getCancellationTime() {
        return cancellationTime;
    }

    public String getReceiptQrImageBase64() {
        return receiptQrImageBase64;
    }

    public String getCurrentAntifraudImageBase64() {
        return currentAntifraudImageBase64;
    }

    public String getCurrentAntifraudImageInvertedBase64() {
        return currentAntifraudImageInvertedBase64;
    }

    public Double getRatePrice() {
        return ratePrice;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public Integer getDirection() {
        return direction;
    }

    public String getLine() {
        return line;
    }

    public Operator getOperator() {
        return operator;
    }

    public String getVehicle() {
        return vehicle;
    }

    public Pass getPass() {
        return pass;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getType() {
        return type;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public Date getAntifraudImageExpirationDate() {
        return antifraudImageExpirationDate;
    }

    public EstimatedStatsDto getEstimatedStats() {
        return estimatedStats;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getOriginStop() {
        return originStop;
    }

    public String getDestinationStop() {
        return destinationStop;
    }

    public boolean isOriginStopManualSelection() {
        return originStopManualSelection;
    }

    public boolean isDestinationStopManualSelection() {
        return destinationStopManualSelection;
    }

    public boolean isOriginDestination() { return isOriginDestination; }

    @Override
    public String toString() {
        // Each label opens a quote for a string field and the next label closes it, so output
        // reads like TempReceipt{code='A1', cancellationTime=...; null fields print as null, and
        // the Base64 image strings are appended in full, which can make the line very long.
        final StringBuffer sb = new StringBuffer("TempReceipt{");
        sb.append("code='").append(code);
        sb.append("', cancellationTime=").append(cancellationTime);
        sb.append(", receiptQrImageBase64='").append(receiptQrImageBase64);
        sb.append("', currentAntifraudImageBase64='").append(currentAntifraudImageBase64);
        sb.append("', currentAntifraudImageInvertedBase64='").append(currentAntifraudImageInvertedBase64);
        sb.append("', ratePrice=").append(ratePrice);
        sb.append(", totalAmount=").append(totalAmount);
        sb.append(", direction=").append(direction);
        sb.append(", line='").append(line);
        sb.append("', operator=").append(operator);
        sb.append(", vehicle='").append(vehicle);
        sb.append("', pass=").append(pass);
        sb.append(", qrCode='").append(qrCode);
        sb.append("', type='").append(type);
        sb.append("', verificationCode='").append(verificationCode);
        sb.append("', antifraudImageExpirationDate='").append(antifraudImageExpirationDate);
        sb.append("', estimatedStats=").append(estimatedStats);
        sb.append(", transactionId=").append(transactionId);
        sb.append(", originStop=").append(originStop);
        sb.append(", destinationStop=").append(destinationStop);
        sb.append(", originStopManualSelection=").append(originStopManualSelection);
        sb.append(", destinationStopManualSelection=").append(destinationStopManualSelection);
        sb.append('}');
        return sb.toString();
    }

}
