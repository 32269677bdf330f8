package net.calroza.metrobel.model;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.model.enums.QrCancellationProcessStatus;

/**
 * Tracks one cancellation run: the scanned QR codes, the status, and the results filled in as
 * steps complete.
 */
public class QrCancellationProcess {

	/**
	 * List of scanned QR codes in the order they were added.
	 */
	private List<String> qrCodes;

	private QrCancellationProcessStatus status;

	private Long cancellationTime;
	private String transactionId;

	private String line;
	private String direction;
	private String originStop;

	private EstimatedStatsDto estimatedStatsDto;
	/**
	 * Private, so instance() is the only way to create one.
	 */
	private QrCancellationProcess(List<String> qrCodes, QrCancellationProcessStatus status) {
		super();
		this.qrCodes = qrCodes;
		this.status = status;
	}

	/**
	 * Starts with an empty mutable list and a null status. Only updateWithLine sets a status
	 * inside this class.
	 */
	public static QrCancellationProcess instance() {
		List<String> qrCodes = new ArrayList<String>();
		return new QrCancellationProcess(qrCodes, null);
	}

	/**
	 * @return the qrCodes
	 */
	public List<String> getQrCodes() {
		return qrCodes;
	}

	/**
	 * @return the cancellationTime
	 */
	public Long getCancellationTime() {
		return cancellationTime;
	}

	/**
	 * @return the transactionId
	 */
	public String getTransactionId() {
		return transactionId;
	}

	/**
	 * @return the line
	 */
	public String getLine() {
		return line;
	}

	/**
	 * @return the direction
	 */
	public String getDirection() {
		return direction;
	}

	/**
	 * @return the originStop
	 */
	public String getOriginStop() {
		return originStop;
	}

	/**
	 * @param qrCodes
	 *            the qrCodes to set
	 */
	public void setQrCodes(List<String> qrCodes) {
		// Replaces the live list. Passing null makes addQrCode and currentQrCode throw
		// NullPointerException.
		this.qrCodes = qrCodes;
	}

	/**
	 * Add a new QR Code to the list of scanned QR codes.
	 * 
	 * @param qrCode the scanned QR code
	 */
	public void addQrCode(String qrCode) {
		qrCodes.add(qrCode);
	}

	/**
	 * Return the last QRCode scanned.
	 */
	public String currentQrCode() {
		// Needs at least one scanned code. On an empty list the index is -1 and get throws
		// IndexOutOfBoundsException; with three codes it returns the one at index 2.
		Integer ultimo = qrCodes.size() - 1;
		return qrCodes.get(ultimo);
	}

	/**
	 * @return the status
	 */
	public QrCancellationProcessStatus getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(QrCancellationProcessStatus status) {
		this.status = status;
	}

	/**
	 * Leaves the status untouched.
	 */
	public void updateWithCancellationTimeAndTransactionId(Long cancellationTime, String transactionId) {

		this.cancellationTime = cancellationTime;
		this.transactionId = transactionId;
	}
	
	/**
	 * Recording the line also moves the status to ORIGINSELECTION_COMPLETED, overwriting any
	 * earlier status.
	 */
	public void updateWithLine(String line, String direction, String originStop){
		
		this.line = line;
		this.direction = direction;
		this.originStop = originStop;
		this.status = QrCancellationProcessStatus.ORIGINSELECTION_COMPLETED;
	}
	
	public void updateEstimatedStats(EstimatedStatsDto estimatedStatsDto){
		
		this.estimatedStatsDto = estimatedStatsDto;
	}

	public EstimatedStatsDto getEstimatedStatsDto() {
		return estimatedStatsDto;
	}

}
