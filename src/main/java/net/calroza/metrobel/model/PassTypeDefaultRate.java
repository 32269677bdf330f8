/*
 * Immutable, serializable default rate for a pass type, holding a minimum amount, the source it
 * came from and a weight. It is built only through the static factory and read through getters.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;

public class PassTypeDefaultRate implements Serializable {

	private static final long serialVersionUID = -1L;

	private Double minAmount;

	private String passTypeDefaultRateSource;

	private Integer weight;

	private PassTypeDefaultRate(Double minAmount, String passTypeDefaultRateSource, Integer weight) {
		this.minAmount = minAmount;
		this.passTypeDefaultRateSource = passTypeDefaultRateSource;
		this.weight = weight;
	}

	public static PassTypeDefaultRate instance(Double minAmount, String passTypeDefaultRateSource, Integer weight) {
		return new PassTypeDefaultRate(minAmount, passTypeDefaultRateSource, weight);
	}
	
	public Double getMinAmount() {
		return minAmount;
	}

	public String getPassTypeDefaultRateSource() {
		return passTypeDefaultRateSource;
	}

	public Integer getWeight() {
		return weight;
	}

	/**
	 * StringBuffer's append accepts null and prints it as "null", so toString also works on an
	 * instance with empty fields.
	 */
	@Override public String toString() {
		StringBuffer buffer = new StringBuffer("PassTypeDefaultRate{minAmount=");
		buffer.append(minAmount);
		buffer.append(", passTypeDefaultRateSource='").append(passTypeDefaultRateSource).append("', weight=");
		return buffer.append(weight).append('}').toString();
	}
}
