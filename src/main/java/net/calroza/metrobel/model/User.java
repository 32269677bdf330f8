/*
 * A mutable bean for a user's personal data: identity and contact fields, wallet balance,
 * birthdate kept as text, the profile list, and the terms-of-use state. That state is the accepted
 * id as a String, the latest LOPD and whether it was accepted. Every field is set only through its
 * setter, and only setProfiles changes the value it receives.
 */
package net.calroza.metrobel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Usuario de la aplicación tal como llega en los datos personales. La lista de perfiles nunca es
 * null: un usuario vacío tiene una lista vacía.
 */
public class User {

	private Long				idUser;

	private String				name;

	private String				surname;

	private String				email;

	private String				mobileNumber;

	private String				idNumber;

	/**
	 * This is a boxed Double, so it stays null until set.
	 */
	private Double				walletBalance;

	private String				birthdate;

	/**
	 * Initialised here so a freshly constructed user already holds an empty, mutable list.
	 */
	private List<Profile>		profiles = new ArrayList<>();

	/**
	 * This is a String, while LOPD.getIdLopd is a Long, so comparing the two needs a conversion.
	 */
	private String				idLopd;

	private LOPD				latestLopd;

	/**
	 * This is boxed, unlike the primitive flag in LOPD, so three states are possible.
	 */
	private Boolean				acceptLastLopd;

	private String				deactivateUserMessage;


	public Long getIdUser() {
		return idUser;
	}
	public void setIdUser(Long idUser) {
		this.idUser = idUser;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}
	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getIdNumber() {
		return idNumber;
	}
	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public Double getWalletBalance() {
		return walletBalance;
	}
	public void setWalletBalance(Double walletBalance) {
		this.walletBalance = walletBalance;
	}

	public String getBirthdate() {
		return birthdate;
	}
	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public List<Profile> getProfiles() {
		// Returns the same list instance rather than a copy, so adding to it changes this user.
		return profiles;
	}
	public void setProfiles(List<Profile> profiles) {
		// A null argument becomes a new empty ArrayList. A non-null list is kept by reference, so
		// later changes made through the caller's list show here.
		this.profiles = (profiles == null) ? new ArrayList<Profile>() : profiles;
	}

	public String getIdLopd() {
		return idLopd;
	}
	public void setIdLopd(String idLopd) {
		this.idLopd = idLopd;
	}

	public LOPD getLatestLopd() {
		return latestLopd;
	}
	public void setLatestLopd(LOPD latestLopd) {
		this.latestLopd = latestLopd;
	}

	/**
	 * null mientras no se conoce la respuesta del usuario.
	 */
	public Boolean getAcceptLastLopd() {
		return acceptLastLopd;
	}
	public void setAcceptLastLopd(Boolean acceptLastLopd) {
		this.acceptLastLopd = acceptLastLopd;
	}

	public String getDeactivateUserMessage() {
		return deactivateUserMessage;
	}
	public void setDeactivateUserMessage(String deactivateUserMessage) {
		this.deactivateUserMessage = deactivateUserMessage;
	}

}
