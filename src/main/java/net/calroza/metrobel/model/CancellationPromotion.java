package net.calroza.metrobel.model;

/**
 * Promoción aplicada a una cancelación: su descripción y el porcentaje de descuento.
 */
public class CancellationPromotion {

	private String				description;

	private Double				discountPercentage;


	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public Double getDiscountPercentageDouble() {
		return discountPercentage;
	}
	public void setDiscountPercentage(Double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}

}
