/*
 * Serializable estimate of a fare: an amount, the source of the estimate, an integer weight and a
 * rate id. It is created only through the static factories and has no setters.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;

public class EstimatedRateDto implements Serializable{

	private static final long serialVersionUID = -1L;

	private Double rateAmount;
	private String rateSource;
	private Integer rateWeight;
	private Long idRate;
	
	private EstimatedRateDto(Double rateAmount, String rateSource, Integer rateWeight, Long idRate){
		this.rateAmount = rateAmount;
		this.rateSource = rateSource;
		this.rateWeight = rateWeight;
		this.idRate = idRate;
	}
	
	public static EstimatedRateDto instance(Double rateAmount, String rateSource, Integer rateWeight, Long idRate){
		return new EstimatedRateDto(rateAmount, rateSource, rateWeight, idRate);
	}
	
	/**
	 * The empty rate sets amount 0.00, an empty source, weight 0 and id 0L, so every getter
	 * returns a non-null value. Its toString is EstimatedRateDto{rateAmount=0.0, rateSource='',
	 * rateWeight=0, idRate=0}.
	 */
	public static EstimatedRateDto instanceEmptyRate(){
		return new EstimatedRateDto(0.00, "", 0, 0L);
	}

	public Double getRateAmount() {
		return rateAmount;
	}

	public String getRateSource() {
		return rateSource;
	}

	public Integer getRateWeight() {
		return rateWeight;
	}

	public Long getIdRate() {
		return idRate;
	}

	@Override
	public String toString() {
		// Only rateSource is quoted; numeric fields print through their own toString, and a null
		// field prints as null.
		final StringBuffer sb = new StringBuffer("EstimatedRateDto{");
		sb.append("rateAmount=").append(rateAmount);
		sb.append(", rateSource='").append(rateSource).append('\'');
		sb.append(", rateWeight=").append(rateWeight);
		sb.append(", idRate=").append(idRate);
		sb.append('}');
		return sb.toString();
	}
}
