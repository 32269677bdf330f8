/*
 * Holds one line's code, display name and, for each direction code, the list of origin stops with
 * their maximum rates. All fields are final and set once in the constructor; the map is stored as
 * passed and returned as is.
 */
package net.calroza.metrobel.model;

import java.util.List;
import java.util.Map;

public class LinesMaxRates {

	private final String code;

	private final String name;

	/** key: Direction code		-	value: List of Origin Stops **/
	private final Map<String, List<StopMaxRates>> directions;

	public LinesMaxRates(String code, String name, Map<String, List<StopMaxRates>> directions) {
		this.code = code;
		this.name = name;
		this.directions = directions;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public Map<String, List<StopMaxRates>> getDirections() {
		return directions;
	}

}
