package net.calroza.metrobel.model;

import java.util.List;

/**
 * Groups purchasable passes. It holds two separate lists, and nothing here links a pass in one
 * list to the other.
 */
public class PurchasablePassCategory {
	
	/**
	 * Protected so subclasses can set these directly; color is private and goes through setColor.
	 */
	protected String name;
	protected String commercialDescription;
	private String color;
	/**
	 * Both lists are stored by reference and stay null until their setter runs.
	 */
	protected List<PurchasablePass> purchasablePasses; 
	protected List<PurchasablePass> purchasablePassesWithRewardPoints;
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the commercialDescription
	 */
	public String getCommercialDescription() {
		return commercialDescription;
	}
	/**
	 * @param commercialDescription the commercialDescription to set
	 */
	public void setCommercialDescription(String commercialDescription) {
		this.commercialDescription = commercialDescription;
	}
	/**
	 * @return the color
	 */
	public String getColor() {
		return color;
	}
	/**
	 * @param color the color to set
	 */
	public void setColor(String color) {
		this.color = color;
	}
	/**
	 * @return the purchasablePasses
	 */
	public List<PurchasablePass> getPurchasablePasses() {
		return purchasablePasses;
	}
	/**
	 * @param purchasablePasses the purchasablePasses to set
	 */
	public void setPurchasablePasses(List<PurchasablePass> purchasablePasses) {
		this.purchasablePasses = purchasablePasses;
	}
	/**
	 * @return the purchasablePassesWithRewardPoints
	 */
	public List<PurchasablePass> getPurchasablePassesWithRewardPoints() {
		return purchasablePassesWithRewardPoints;
	}
	/**
	 * @param purchasablePassesWithRewardPoints the purchasablePassesWithRewardPoints to set
	 */
	public void setPurchasablePassesWithRewardPoints(List<PurchasablePass> purchasablePassesWithRewardPoints) {
		this.purchasablePassesWithRewardPoints = purchasablePassesWithRewardPoints;
	}

}
