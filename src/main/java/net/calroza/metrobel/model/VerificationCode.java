package net.calroza.metrobel.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Código de verificación TITSA válido entre validFrom y validTo. Values come only through
 * instance() or instanceEmptyCode().
 */
public class VerificationCode implements Serializable {

	private static final long serialVersionUID = -1L;

	private String verificationCode;

	private Date validFrom;

	private Date validTo;

	private VerificationCode(String verificationCode, Date validFrom, Date validTo) {
		this.verificationCode = verificationCode;
		this.validFrom = validFrom;
		this.validTo = validTo;
	}

	public static VerificationCode instance(String verificationCodeTitsa, Date validFrom, Date validTo) {
		return new VerificationCode(verificationCodeTitsa, validFrom, validTo);
	}

	/**
	 * Empty code with an empty window (epoch to epoch), so no time falls inside it.
	 */
	public static VerificationCode instanceEmptyCode() {
		return new VerificationCode("", new Date(0), new Date(0));
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	@Override public String toString() {
		StringBuffer buffer = new StringBuffer("VerificationCode{verificationCode='");
		buffer.append(verificationCode).append("', validFrom=").append(validFrom);
		buffer.append(", validTo=").append(validTo);
		return buffer.append('}').toString();
	}
}
