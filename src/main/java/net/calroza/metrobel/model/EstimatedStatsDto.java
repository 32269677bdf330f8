/*
 * Serializable aggregate that combines an estimated line and an estimated rate with a pass type id
 * and a QR code. It is built only through instance(), whose parameter order (line, rate,
 * idPassType, qrCode) differs from the order the fields are declared in.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding or
 * changing members can prevent earlier serialized instances from being read.
 */
public class EstimatedStatsDto implements Serializable{

	private Long idPassType;
	private String qrCode;
	private EstimatedLineDto estimatedLine;
	private EstimatedRateDto estimatedRate;
	
	private EstimatedStatsDto(EstimatedLineDto estimatedLine, 
			EstimatedRateDto estimatedRate, Long idPassType, String qrCode){
		this.estimatedLine = estimatedLine;
		this.estimatedRate = estimatedRate;
		this.idPassType = idPassType;
		this.qrCode = qrCode;
	}
	
	public static EstimatedStatsDto instance(EstimatedLineDto estimatedLine, 
			EstimatedRateDto estimatedRate, Long idPassType, String qrCode){
		return new EstimatedStatsDto(estimatedLine, estimatedRate, idPassType, qrCode);
	}
	
	public Long getIdPassType() {
        return idPassType;
    }

    public String getQrCode() {
        return qrCode;
    }

    public EstimatedLineDto getEstimatedLine() {
		return estimatedLine;
	}

	public EstimatedRateDto getEstimatedRate() {
		return estimatedRate;
	}

	@Override
	public String toString() {
		// The nested line and rate DTOs are printed through their own toString, giving a single
		// nested line of text; a null nested DTO prints as null.
		final StringBuffer sb = new StringBuffer("EstimatedStatsDto{");
		sb.append("idPassType=").append(idPassType);
		sb.append(", qrCode='").append(qrCode).append('\'');
		sb.append(", estimatedLine=").append(estimatedLine);
		sb.append(", estimatedRate=").append(estimatedRate);
		sb.append('}');
		return sb.toString();
	}
}
