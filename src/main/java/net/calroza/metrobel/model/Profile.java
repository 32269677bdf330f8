/*
 * Mutable bean describing a profile: its id, the idUserFoProfile value, a code, a description, an
 * accrediting document, and whether the profile belongs to the pass holder. It has no logic; Pass
 * keeps a list of these as its profile constraints. Unlike several of the other models here, it
 * does not implement Serializable.
 */
package net.calroza.metrobel.model;

public class Profile {
	
	protected Long				id;
	
	protected Long				idUserFoProfile;
	
	protected String			code;
	
	protected String			description;
				
	protected String			accreditingDocument;
	
	/**
	 * Primitive, so false until set.
	 */
	protected boolean			profileBelongsPassHolder;
	
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	
	public Long getIdUserFoProfile() {
		return idUserFoProfile;
	}
	public void setIdUserFoProfile(Long idUserFoProfile) {
		this.idUserFoProfile = idUserFoProfile;
	}
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getAccreditingDocument() {
		return accreditingDocument;
	}
	public void setAccreditingDocument(String accreditingDocument) {
		this.accreditingDocument = accreditingDocument;
	}
	
	public boolean isProfileBelongsPassHolder() {
		return profileBelongsPassHolder;
	}
	public void setProfileBelongsPassHolder(boolean profileBelongsPassHolder) {
		this.profileBelongsPassHolder = profileBelongsPassHolder;
	}
	
}
