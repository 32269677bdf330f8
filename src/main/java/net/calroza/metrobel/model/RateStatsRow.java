/*
 * Holds one rate entry tied to a QR code (amount, rate id, weight, source and validity window) and
 * turns it into table text. Instances are made only through the static instance factory and have
 * no setters. They are serializable. getHeader and toRowString return matching seven-column lists,
 * so a caller can write the header once and then one row for each instance.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.calroza.metrobel.utils.DateUtils;

public class RateStatsRow implements Serializable {

	private static final long serialVersionUID = -1L;

	private String qrCode;
	private Double rateAmount;
	private Long idRate;
	private Integer weight;
	private String source;
	private Date validFrom;
	private Date validTo;

	private RateStatsRow(
			String qrCode,
			Double rateAmount,
			Long idRate,
			Integer weight,
			String source,
			Date validFrom,
			Date validTo
			){
		
		super();
		this.qrCode = qrCode;
		this.rateAmount = rateAmount;
		this.idRate = idRate;
		this.weight = weight;
		this.source = source;
		this.validFrom = validFrom;
		this.validTo = validTo;
		
	}
	
	/**
	 * This is the only way to create a row, because the constructor is private. Values are stored
	 * as passed with no checks, so nulls are accepted here and only fail later in toRowString.
	 */
	public static RateStatsRow instance(
			String qrCode,
			Double rateAmount,
			Long idRate,
			Integer weight,
			String source,
			Date validFrom,
			Date validTo){
		return new RateStatsRow(qrCode, rateAmount, idRate, weight, source, validFrom, validTo);
	}


	/**
	 * @return the qrCode
	 */
	public String getQrCode() {
		return qrCode;
	}


	/**
	 * @return the rateAmount
	 */
	public Double getRateAmount() {
		return rateAmount;
	}


	/**
	 * @return the idRate
	 */
	public Long getIdRate() {
		return idRate;
	}


	/**
	 * @return the weight
	 */
	public Integer getWeight() {
		return weight;
	}


	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}


	/**
	 * @return the validFrom
	 */
	public Date getValidFrom() {
		return validFrom;
	}


	/**
	 * @return the validTo
	 */
	public Date getValidTo() {
		return validTo;
	}

	@Override
	public String toString() {
		// Field order here differs from getHeader and toRowString, so this text does not line up
		// with the row columns.
		final StringBuffer sb = new StringBuffer("RateStatsRow{");
		sb.append("rateAmount=").append(rateAmount);
		sb.append(", idRate=").append(idRate);
		sb.append(", qrCode='").append(qrCode).append('\'');
		sb.append(", weight=").append(weight);
		sb.append(", source='").append(source).append('\'');
		sb.append(", validFrom=").append(validFrom);
		sb.append(", validTo=").append(validTo);
		sb.append('}');
		return sb.toString();
	}
	
	public List<String> getHeader(){
		// Column names in the exact order that toRowString emits its values; Arrays.asList gives a
		// fixed-size list.
		return Arrays.asList("QRCODE", "IDRATE", "RATEAMOUNT", "WEIGHT", "SOURCE", "VALIDFROM", "VALIDTO");
	}
	
	public List<String> toRowString(){
		// Numbers become text through toString, so rateAmount 1.5 and idRate 7 give "1.5" and "7".
		// A null idRate, rateAmount or weight throws NullPointerException, while a null qrCode or
		// source passes through as a null entry.
		return Arrays.asList(qrCode, idRate.toString(), rateAmount.toString(), weight.toString(), source, DateUtils.formatShort(validFrom), DateUtils.formatShort(validTo));
	}

	/**
	 * @return the serialVersionUID
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
