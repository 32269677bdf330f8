/*
 * Fee record with a title, a description and an amount. It is built only through the static
 * instance factory and read through getters; there are no setters, so its values stay fixed once
 * created. toString renders all three fields.
 */
package net.calroza.metrobel.model;

public class ServiceFee {
	
	/**
	 * Title of the current service fee.
	 */
	private String serviceFeeTitle;
	
	/**
	 * Description of the current service fee.
	 */
	private String serviceFeeDescription;
	
	/**
	 * Service fee amount.
	 */
	private Double serviceFeeAmount;
	
	
	private ServiceFee(String serviceFeeTitle, String serviceFeeDescription, Double serviceFeeAmount) {
		super();
		this.serviceFeeTitle = serviceFeeTitle;
		this.serviceFeeDescription = serviceFeeDescription;
		this.serviceFeeAmount = serviceFeeAmount;
	}
	
	/**
	 * Required entry point, since the constructor is private. Arguments are stored as given, nulls
	 * included.
	 */
	public static ServiceFee instance(String serviceFeeTitle, String serviceFeeDescription, Double serviceFeeAmount){
		return new ServiceFee(serviceFeeTitle, serviceFeeDescription, serviceFeeAmount);
	}

	/**
	 * @return the serviceFeeTitle
	 */
	public String getServiceFeeTitle() {
		return serviceFeeTitle;
	}

	/**
	 * @return the serviceFeeDescription
	 */
	public String getServiceFeeDescription() {
		return serviceFeeDescription;
	}

	/**
	 * @return the serviceFeeAmount
	 */
	public Double getServiceFeeAmount() {
		return serviceFeeAmount;
	}

	@Override
	public String toString() {
		// Title and description are wrapped in single quotes but the amount is not; a null field
		// prints as null.
		final StringBuffer sb = new StringBuffer("ServiceFee{");
		sb.append("serviceFeeTitle='").append(serviceFeeTitle).append('\'');
		sb.append(", serviceFeeDescription='").append(serviceFeeDescription).append('\'');
		sb.append(", serviceFeeAmount=").append(serviceFeeAmount);
		sb.append('}');
		return sb.toString();
	}

}
