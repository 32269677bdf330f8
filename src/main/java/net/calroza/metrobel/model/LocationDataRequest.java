/*
 * Serializable snapshot of one Android location fix, plus the provider type and a device time,
 * filled in the constructor and read back through getters.
 */
package net.calroza.metrobel.model;

import android.location.Location;

import java.io.Serializable;

public class LocationDataRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String 		locationType;
	protected Double    	locationX;
	protected Double    	locationY;
	protected Double    	locationAccurate;
	protected Long    		locationTime;
	protected Long    		locationMobileTime;


	/**
	 * With a null location, only the provider type and mobile time are set; the four position
	 * fields stay null.
	 */
	public LocationDataRequest(String locationProviderType, Location location, Long mobileTime) {
		this.locationType = locationProviderType;
		if(location != null) {
			// X holds latitude and Y holds longitude; keep this pairing when reading or sending
			// the values.
			this.locationX = location.getLatitude();
			this.locationY = location.getLongitude();
			// Location reports accuracy as a float, widened to double here; locationTime is the
			// fix time in milliseconds since the epoch.
			this.locationAccurate = (double)location.getAccuracy();
			this.locationTime = location.getTime();
		}
		this.locationMobileTime = mobileTime;
	}

	public String getLocationType() {
		return locationType;
	}

	public Double getLocationX() {
		return locationX;
	}

	public Double getLocationY() {
		return locationY;
	}

	public Double getLocationAccurate() {
		return locationAccurate;
	}

	public Long getLocationTime() {
		return locationTime;
	}

	public Long getLocationMobileTime() {
		return locationMobileTime;
	}

	@Override
	public String toString() {
		return "LocationDataRequest [locationType=" + locationType + ", locationX=" + locationX + ", locationY=" + locationY
				+ ", locationAccurate=" + locationAccurate + ", locationTime=" + locationTime + ", locationMobileTime="
				+ locationMobileTime + "]";
	}

}
