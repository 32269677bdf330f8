/*
 * Immutable result of a cancellation: an outcome code plus a message. It is built only through the
 * three named factories and read through the is* predicates, each of which compares the stored
 * code with one constant.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;

public class CancellationTitsaResponse implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * The codes 0, 1 and 2 are distinct, and each factory stores one of them. Exactly one of
	 * isSuccess, isGeneralError and isRichTitsaQrCodeRequiredError is true for any instance.
	 */
	private static int OK = 0;
	private static int QR_CODE_TITSA_RICH_REQUIRED_ERROR = 1;
	private static int GENERAL_ERROR = 2;

	private final int responseCode;

	private final String responseMessage;

	public static CancellationTitsaResponse instanceSuccessCancellation(String responseMessage) {
		return new CancellationTitsaResponse(OK, responseMessage);
	}

	public static CancellationTitsaResponse instanceGeneralError(String responseMessage) {
		return new CancellationTitsaResponse(GENERAL_ERROR, responseMessage);
	}

	public static CancellationTitsaResponse instanceQrCodeTitsaRichRequiredError(String responseMessage) {
		return new CancellationTitsaResponse(QR_CODE_TITSA_RICH_REQUIRED_ERROR, responseMessage);
	}

	/**
	 * Private, so the code can only be one of the three constants, set through a factory.
	 */
	private CancellationTitsaResponse(int responseCode, String responseMessage) {
		this.responseCode = responseCode;
		this.responseMessage = responseMessage;
	}

	public boolean isSuccess() {
		return OK == responseCode;
	}

	public boolean isGeneralError() {
		return GENERAL_ERROR == responseCode;
	}

	public boolean isRichTitsaQrCodeRequiredError() {
		return QR_CODE_TITSA_RICH_REQUIRED_ERROR == responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}
}
