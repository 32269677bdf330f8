package net.calroza.metrobel.model;

/**
 * Code and name of one line. Serialised with Gson for the selector pages, so the field names
 * code and name are what the pages read.
 */
public class Line {

	private final String code;

	private final String name;

	public Line(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

}
