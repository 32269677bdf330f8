package net.calroza.metrobel.model;

import java.util.List;

import net.calroza.metrobel.model.enums.Operator;
import net.calroza.metrobel.model.enums.PassTypeEnum;
import net.calroza.metrobel.model.enums.PriceType;

/**
 * Catalogue entry for a pass that can be bought. It is a plain mutable holder: each setter stores
 * its value as given, and nothing checks one field against another.
 */
public class PurchasablePass {

	private Long idPassType;
	private String name;
	private PassTypeEnum type;
	/**
	 * Range and increment for a variable amount. Nothing here enforces minMoney <= maxMoney or a
	 * positive step, so whoever fills these must keep them consistent. They are boxed, so each may
	 * be null while unset.
	 */
	private Double minMoney;
	private Double maxMoney;
	private Double step;
	private String commercialDescription;
	/**
	 * Mirrors the field of the same name on RechargeableMoneyPass.
	 */
	private Double initialVariableMoney;
	private Double price;
	private String color;
	/**
	 * Primitive, so it reads false until set.
	 */
	private boolean requiresCredentials;
	/**
	 * Holds ServiceFee objects despite the Dto name. The getter and setter share the list by
	 * reference, so a change made through either one shows in both.
	 */
	private List<ServiceFee> serviceFeeDtos;
	private Operator operator;
	/**
	 * Kept as a string; nothing here decodes or checks it.
	 */
	private String iconBase64;
	private PriceType priceType;
	/**
	 * Spelled "Comercial", unlike commercialDescription. The accessor names follow that spelling,
	 * so renaming the field means renaming both accessors.
	 */
	private String requirementComercialDescription;
	private String requirementUrl;
	private String requirementUrlName;
	
	/**
	 * @return the idPassType
	 */
	public Long getIdPassType() {
		return idPassType;
	}
	/**
	 * @param idPassType the idPassType to set
	 */
	public void setIdPassType(Long idPassType) {
		this.idPassType = idPassType;
	}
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
	 * @return the type
	 */
	public PassTypeEnum getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(PassTypeEnum type) {
		this.type = type;
	}
	/**
	 * @return the initialVariableMoney
	 */
	public Double getInitialVariableMoney() {
		return initialVariableMoney;
	}
	/**
	 * @param initialVariableMoney the initialVariableMoney to set
	 */
	public void setInitialVariableMoney(Double initialVariableMoney) {
		this.initialVariableMoney = initialVariableMoney;
	}
	/**
	 * @return the minMoney
	 */
	public Double getMinMoney() {
		return minMoney;
	}
	/**
	 * @param minMoney the minMoney to set
	 */
	public void setMinMoney(Double minMoney) {
		this.minMoney = minMoney;
	}
	/**
	 * @return the maxMoney
	 */
	public Double getMaxMoney() {
		return maxMoney;
	}
	/**
	 * @param maxMoney the maxMoney to set
	 */
	public void setMaxMoney(Double maxMoney) {
		this.maxMoney = maxMoney;
	}
	/**
	 * @return the step
	 */
	public Double getStep() {
		return step;
	}
	/**
	 * @param step the step to set
	 */
	public void setStep(Double step) {
		this.step = step;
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
	 * @return the price
	 */
	public Double getPrice() {
		return price;
	}
	/**
	 * @param price the price to set
	 */
	public void setPrice(Double price) {
		this.price = price;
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
	 * @return the requiresCredentials
	 */
	public boolean isRequiresCredentials() {
		return requiresCredentials;
	}
	/**
	 * @param requiresCredentials the requiresCredentials to set
	 */
	public void setRequiresCredentials(boolean requiresCredentials) {
		this.requiresCredentials = requiresCredentials;
	}
	/**
	 * @return the operator
	 */
	public Operator getOperator() {
		return operator;
	}
	/**
	 * @param operator the operator to set
	 */
	public void setOperator(Operator operator) {
		this.operator = operator;
	}
	/**
	 * @return the iconBase64
	 */
	public String getIconBase64() {
		return iconBase64;
	}
	/**
	 * @param iconBase64 the iconBase64 to set
	 */
	public void setIconBase64(String iconBase64) {
		this.iconBase64 = iconBase64;
	}
	/**
	 * @return the serviceFeeDtos
	 */
	public List<ServiceFee> getServiceFeeDtos() {
		return serviceFeeDtos;
	}
	/**
	 * @param serviceFeeDtos the serviceFeeDtos to set
	 */
	public void setServiceFeeDtos(List<ServiceFee> serviceFeeDtos) {
		this.serviceFeeDtos = serviceFeeDtos;
	}
	/**
	 * @return the priceType
	 */
	public PriceType getPriceType() {
		return priceType;
	}
	/**
	 * @param priceType the priceType to set
	 */
	public void setPriceType(PriceType priceType) {
		this.priceType = priceType;
	}
	/**
	 * @return the requirementComercialDescription
	 */
	public String getRequirementComercialDescription() {
		return requirementComercialDescription;
	}
	/**
	 * @param requirementComercialDescription the requirementComercialDescription to set
	 */
	public void setRequirementComercialDescription(String requirementComercialDescription) {
		this.requirementComercialDescription = requirementComercialDescription;
	}
	/**
	 * @return the requirementUrlName
	 */
	public String getRequirementUrlName() {
		return requirementUrlName;
	}
	/**
	 * @param requirementUrlName the requirementUrlName to set
	 */
	public void setRequirementUrlName(String requirementUrlName) {
		this.requirementUrlName = requirementUrlName;
	}
	/**
	 * @return the requirementUrl
	 */
	public String getRequirementUrl() {
		return requirementUrl;
	}
	/**
	 * @param requirementUrl the requirementUrl to set
	 */
	public void setRequirementUrl(String requirementUrl) {
		this.requirementUrl = requirementUrl;
	}
	
	
}
