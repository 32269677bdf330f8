/*
 * Mutable settings bean for location fixes: several timeouts, a minimum accuracy error value, and
 * two switches, one for showing a message and one for requiring a location. It holds no logic.
 * Until a setter runs, every int reads as zero and every boolean as false, so callers that need
 * nonzero timeouts must set them first.
 */
package net.calroza.metrobel.model;

public class LocationConfiguration {

	private int timeout;

	private int timeoutToRetry;

	private int timeoutToNext;

	private int timeoutToTravel;

	private int minAccurateError;

	private boolean showMessage;

	private boolean locationRequired;

	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeoutToRetry() {
		return timeoutToRetry;
	}
	public void setTimeoutToRetry(int timeoutToRetry) {
		this.timeoutToRetry = timeoutToRetry;
	}

	public int getTimeoutToNext() {
		return timeoutToNext;
	}
	public void setTimeoutToNext(int timeoutToNext) {
		this.timeoutToNext = timeoutToNext;
	}

	public int getTimeoutToTravel() {
		return timeoutToTravel;
	}
	public void setTimeoutToTravel(int timeoutToTravel) {
		this.timeoutToTravel = timeoutToTravel;
	}

	public int getMinAccurateError() {
		return minAccurateError;
	}
	public void setMinAccurateError(int minAccurateError) {
		this.minAccurateError = minAccurateError;
	}

	public boolean isShowMessage() {
		return showMessage;
	}
	public void setShowMessage(boolean showMessage) {
		this.showMessage = showMessage;
	}

	public boolean isLocationRequired() {
		return locationRequired;
	}
	public void setLocationRequired(boolean locationRequired) {
		this.locationRequired = locationRequired;
	}
}
