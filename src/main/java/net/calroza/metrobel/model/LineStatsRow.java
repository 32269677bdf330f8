/*
 * Immutable, serializable record of one row of line statistics: a QR code, a line, a weight, a
 * source and a validity window. Rows are built only through the static factory, since the
 * constructor is private. getHeader and toRowString give matching six-column string lists in the
 * same column order, so the two can be laid out together as a header and its row.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.calroza.metrobel.utils.DateUtils;

public class LineStatsRow implements Serializable {

	private static final long serialVersionUID = -1L;

	private String qrCode;

	private String line;

	/**
	 * Boxed, so the object can hold null here, but toRowString calls toString on it directly and
	 * so needs it set.
	 */
	private Integer weight;

	private String source;

	private Date validFrom;

	private Date validTo;

	private LineStatsRow(String qrCode, String line, Integer weight, String source, Date validFrom, Date validTo) {
		this.qrCode = qrCode;
		this.line = line;
		this.weight = weight;
		this.source = source;
		this.validFrom = validFrom;
		this.validTo = validTo;
	}

	public static LineStatsRow instance(String qrCode, String line, Integer weight, String source, Date validFrom, Date validTo) {
		return new LineStatsRow(qrCode, line, weight, source, validFrom, validTo);
	}


	public String getQrCode() {
		return qrCode;
	}

	public String getLine() {
		return line;
	}

	public Integer getWeight() {
		return weight;
	}

	public String getSource() {
		return source;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	@Override public String toString() {
		StringBuffer buffer = new StringBuffer("LineStatsRow{qrCode='");
		buffer.append(qrCode).append("', line='");
		buffer.append(line).append("', weight=");
		buffer.append(weight);
		buffer.append(", source='").append(source).append("', validFrom=");
		buffer.append(validFrom);
		buffer.append(", validTo=").append(validTo);
		return buffer.append('}').toString();
	}

	/**
	 * Column names for toRowString; when adding a field, keep both lists the same length and in
	 * the same order.
	 */
	public List<String> getHeader(){
		return Arrays.asList(
			"QRCODE",
			"LINE",
			"WEIGHT",
			"SOURCE",
			"VALIDFROM",
			"VALIDTO");
	}

	/**
	 * Dates go through DateUtils.formatShort; the strings are passed as they are, so a null string
	 * stays null in the list.
	 */
	public List<String> toRowString() {
		return Arrays.asList(qrCode,
			line,
			weight.toString(),
			source,
			DateUtils.formatShort(validFrom),
			DateUtils.formatShort(validTo));
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
