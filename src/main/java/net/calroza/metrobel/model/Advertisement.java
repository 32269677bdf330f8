package net.calroza.metrobel.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Anuncio publicitario. El peso es un porcentaje; la url "null" significa sin enlace.
 */
public class Advertisement {

	private Long				idAdvertisement;

	private String				imageBase64;

	private String				url;

	private Double				weight;


	public Long getIdAdvertisement() {
		return idAdvertisement;
	}
	public void setIdAdvertisement(Long idAdvertisement) {
		this.idAdvertisement = idAdvertisement;
	}

	public String getImageBase64() {
		return imageBase64;
	}
	public void setImageBase64(String imageBase64) {
		this.imageBase64 = imageBase64;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public Double getWeight() {
		return weight;
	}
	public void setWeight(Double weight) {
		this.weight = weight;
	}

	/**
	 * Nombre del fichero en el que se guarda la imagen decodificada: el anuncio y un resumen SHA-256
	 * de su imagen, en hexadecimal. Una imagen nueva da un nombre nuevo. Nunca contiene '/'.
	 */
	public String getHash() {
		StringBuilder hash = new StringBuilder("adv_").append(idAdvertisement).append('_');
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] bytes = digest.digest(String.valueOf(imageBase64).getBytes(StandardCharsets.UTF_8));
			for (byte b : bytes) {
				hash.append(String.format("%02x", b & 0xff));
			}
		} catch (NoSuchAlgorithmException e) {
			hash.append(Integer.toHexString(String.valueOf(imageBase64).hashCode()));
		}
		return hash.toString();
	}

}
