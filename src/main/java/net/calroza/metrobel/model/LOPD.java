/*
 * A plain bean for one published version of the terms of use: its id, full text, change notice and
 * whether it was accepted.
 */
package net.calroza.metrobel.model;

/**
 * Últimas condiciones de uso (LOPD) publicadas. avisoCambio es el aviso del cambio en HTML.
 */
public class LOPD {

	private Long				idLopd;

	private String				text;

	private String				avisoCambio;

	/**
	 * This is a primitive, so it reads false until setAcceptLastLopd is called.
	 */
	private boolean				acceptLastLopd;


	public Long getIdLopd() {
		return idLopd;
	}
	public void setIdLopd(Long idLopd) {
		this.idLopd = idLopd;
	}

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}

	public String getAvisoCambio() {
		return avisoCambio;
	}
	public void setAvisoCambio(String avisoCambio) {
		this.avisoCambio = avisoCambio;
	}

	public boolean isAcceptLastLopd() {
		return acceptLastLopd;
	}
	public void setAcceptLastLopd(boolean acceptLastLopd) {
		this.acceptLastLopd = acceptLastLopd;
	}

}
