/*
 * Immutable, serializable details of a failed balance check: the line, direction and origin stop
 * involved, or an empty instance with all three null.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;

public class NotEnoughBalanceErrorData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String line;

	private final String direction;

	private final String originStop;

	private NotEnoughBalanceErrorData(String line, String direction, String originStop) {
		this.line = line;
		this.direction = direction;
		this.originStop = originStop;
	}

	public static NotEnoughBalanceErrorData getInstance(String line, String direction, String originStop) {
		return new NotEnoughBalanceErrorData(line, direction, originStop);
	}

	public static NotEnoughBalanceErrorData empty() {
		return new NotEnoughBalanceErrorData(null, null, null);
	}

	public String getLine() {
		return line;
	}

	public String getDirection() {
		return direction;
	}

	public String getOriginStop() {
		return originStop;
	}

	/**
	 * Only the line is tested, so an instance with a line but a null direction or stop still
	 * counts as not empty.
	 */
	public boolean isNotEmpty() {
		return line != null;
	}
}
