/*
 * An immutable value holding an operator's code, name, nif and phone number. instance() passes all
 * four straight to the private constructor, and there are no setters, so values never change after
 * creation.
 */
package net.calroza.metrobel.model;

/**
 * Operador de un servicio TAD. Values come only through instance().
 */
public class TadOperator {

	private String code;

	private String name;

	private String nif;

	private String phoneNumber;

	private TadOperator(String code, String name, String nif, String phoneNumber) {
		this.code = code;
		this.name = name;
		this.nif = nif;
		this.phoneNumber = phoneNumber;
	}

	public static TadOperator instance(String code, String name, String nif, String phoneNumber) {
		return new TadOperator(code, name, nif, phoneNumber);
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getNif() {
		return nif;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
