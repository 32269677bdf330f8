package net.calroza.metrobel.model;

/**
 * Mensaje del servidor para el usuario. htmlBody puede ser null. information marca la fila
 * informativa de la lista de mensajes.
 */
public class Notification {

	private Long				id;

	private String				subject;

	private String				body;

	private String				htmlBody;

	private boolean				information;


	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}

	public String getHtmlBody() {
		return htmlBody;
	}
	public void setHtmlBody(String htmlBody) {
		this.htmlBody = htmlBody;
	}

	public boolean isInformation() {
		return information;
	}
	public void setInformation(boolean information) {
		this.information = information;
	}

}
