/*
 * Look-up layer over a map from line code to LinesMaxRates, answering questions about lines, their
 * directions, the origin stops in each direction, stop names and the rate for a chosen fare code.
 * Stop queries go through allStopsOn and then obtainStop, which picks the stop whose origin stop
 * text equals the given value. With a null map, results are empty lists or sets, "-" as the stop
 * name and null as the rate.
 */
package net.calroza.metrobel.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.calroza.metrobel.model.enums.RateCode;

public class LinesStopsMaxRates {

	/** key: Line code **/
	private Map<String, LinesMaxRates> data;

	public LinesStopsMaxRates(Map<String, LinesMaxRates> data) {
		this.data = data;
	}

	public List<Line> allLines() {
		if(data != null) {
			List<Line> list = new ArrayList<Line>();
			for(LinesMaxRates ln : data.values()) {
				list.add(new Line(ln.getCode(), ln.getName()));
			}
			return list;
		}
		return new ArrayList<Line>();
	}

	/**
	 * Builds the full line list on each call and scans it in order; returns null when no line has
	 * the code.
	 */
	public Line lineWith(String code) {
		for(Line line : allLines())
			if(line.getCode().equals(code))
				return line;
		return null;
	}

	public Set<String> allDirectionsOn(String code) {
		if(data != null && data.get(code) != null) {
			// Returns the map's key set view, so changes made to it reach the stored directions.
			return data.get(code).getDirections().keySet();
		}
		return new TreeSet<String>();
	}

	public List<StopMaxRates> allStopsOn(String code, String direction) {
		if(data != null) {
			return data.get(code).getDirections().get(direction);
		}
		return new ArrayList<StopMaxRates>(0);
	}

	public String obtainStopNameOn(String code, String direction, String originStop) {
		if(data != null) {
			StopMaxRates stop = obtainStop(allStopsOn(code, direction), originStop);
			if(stop != null) {
				return stop.getStopName();
			}
		}
		return "-";
	}

	/**
	 * Maps the fare code to the matched stop's last-stop rate, with GENERAL reading the money pass
	 * rate. Returns null when no stop matches or the code has no case here.
	 */
	public Double rateAmountOnLine(String code, String direction, String originStop, RateCode rateCode) {
		StopMaxRates stop = obtainStop(allStopsOn(code, direction), originStop);
		if(stop == null) {
			return null;
		}
		switch(rateCode) {
			case CASH:		return stop.getLastStopCashRate().doubleValue();
			case GENERAL:	return stop.getLastStopMoneyPassRate().doubleValue();
			case UNIVERSITY:return stop.getLastStopUniversityRate().doubleValue();
			case ELDERLY:	return stop.getLastStopElderlyRate().doubleValue();
			default:		return null;
		}
	}

	private StopMaxRates obtainStop(List<StopMaxRates> stops, String originStop) {
		for(StopMaxRates stop : stops) {
			// Compares by toString, so the origin stop's text form must equal the given string
			// exactly; the first match in list order wins.
			if(stop.getOriginStop().toString().equals(originStop)) {
				return stop;
			}
		}
		return null;
	}

}
