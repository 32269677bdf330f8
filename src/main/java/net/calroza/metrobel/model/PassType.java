/*
 * Immutable, serializable pairing of a pass type id with its PassTypeEnum code, created only
 * through the static factory because the constructor is private.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;

import net.calroza.metrobel.model.enums.PassTypeEnum;

public class PassType implements Serializable {

	private static final long serialVersionUID = -1L;

	private Long idPassType;

	private PassTypeEnum typeCode;

	private PassType(Long idPassType, PassTypeEnum typeCode) {
		this.idPassType = idPassType;
		this.typeCode = typeCode;
	}
	
	/**
	 * Does no checks; either argument may be null and is stored as given.
	 */
	public static PassType instance(Long idPassType, PassTypeEnum typeCode) {
		return new PassType(idPassType, typeCode);
	}

	/**
	 * @return the idPassType
	 */
	public Long getIdPassType() {
		return idPassType;
	}

	/**
	 * @return the typeCode
	 */
	public PassTypeEnum getTypeCode() {
		return typeCode;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "PassType [idPassType=" + idPassType + ", typeCode="
				+ typeCode + "]";
	}

}
