/*
 * Serializable estimate of a line, with the source of the estimate and an integer weight. It is
 * created only through the static factories and has no setters.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;

public class EstimatedLineDto implements Serializable{

	private static final long serialVersionUID = -1L;

	private String line;
	private String lineSource;
	private Integer lineWeight;
	
	private EstimatedLineDto(String line, String lineSource, Integer lineWeight){
		this.line = line;
		this.lineSource = lineSource;
		this.lineWeight = lineWeight;
	}
	
	public static EstimatedLineDto instance(String line, String lineSource, Integer lineWeight){
		return new EstimatedLineDto(line, lineSource, lineWeight);
	}
	
	/**
	 * The empty placeholder uses empty strings and weight 0 rather than nulls. Getters then return
	 * non-null values, and toString gives EstimatedLineDto{line='', lineSource='', lineWeight=0}.
	 */
	public static EstimatedLineDto instanceEstimatedLineEmpty(){
		return new EstimatedLineDto("", "", 0);
	}
	
	public String getLine() {
		return line;
	}

	public String getLineSource() {
		return lineSource;
	}

	public Integer getLineWeight() {
		return lineWeight;
	}

	@Override
	public String toString() {
		// Strings are single-quoted and the weight is unquoted; a null field prints as null.
		final StringBuffer sb = new StringBuffer("EstimatedLineDto{");
		sb.append("line='").append(line).append('\'');
		sb.append(", lineSource='").append(lineSource).append('\'');
		sb.append(", lineWeight=").append(lineWeight);
		sb.append('}');
		return sb.toString();
	}
}
