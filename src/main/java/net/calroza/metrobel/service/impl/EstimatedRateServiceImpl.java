/*
 * Estimates the rate for a pass and a scanned QR code by a weighted vote among candidate rates.
 * The TRIPS and SLIDE_WINDOW pass types return fixed results at once. For other types, vehicle
 * statistics nested in the StatsPassType become RateStatsRow candidates, which are filtered by
 * cancellation time and QR code. The default-rate row and rows built from the data manager's
 * next-trip statistics are then added. Weights are summed per rate amount and the amount with the
 * largest sum wins; the heaviest single row with that amount supplies the source and rate id of
 * the result.
 */
package net.calroza.metrobel.service.impl;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.model.AllowedVehicle;
import net.calroza.metrobel.model.EstimatedRateDto;
import net.calroza.metrobel.model.PassType;
import net.calroza.metrobel.model.PassTypeDefaultRate;
import net.calroza.metrobel.model.RateStatsRow;
import net.calroza.metrobel.model.StatsPassType;
import net.calroza.metrobel.model.StatsRate;
import net.calroza.metrobel.model.StatsUserLine;
import net.calroza.metrobel.model.StatsUserLinePassType;
import net.calroza.metrobel.model.StatsUserNextTrip;
import net.calroza.metrobel.model.StatsUserRate;
import net.calroza.metrobel.model.VehicleStat;
import net.calroza.metrobel.model.enums.PassTypeEnum;
import net.calroza.metrobel.service.EstimatedRateService;

public class EstimatedRateServiceImpl implements EstimatedRateService {
	private final static String TAG_LOG = EstimatedRateServiceImpl.class.getSimpleName();
	
	/**
	 * Lazily created singleton; dataManager is assigned in the same branch, so it is set only once
	 * instance() has run.
	 */
	private static EstimatedRateServiceImpl estimatedRateService;
	private static DataManager dataManager;
	
    /**
     * Builds the singleton and fetches the data manager on the first call only; later calls return
     * the same object.
     */
    public static EstimatedRateServiceImpl instance() {
    	if (estimatedRateService == null) {
    		estimatedRateService = new EstimatedRateServiceImpl();
    		dataManager = DataManagerImpl.instance();
    	}
        return estimatedRateService;
    }
    
    /**
     * Candidate order in rateStatsRows matters for ties: filtered vehicle rows come first, then
     * the default row, then next-trip rows. When rows have equal weight, getMaxWeightRateStatsRow
     * keeps the earliest one.
     */
    @Override
	public EstimatedRateDto getEstimatedRate(StatsPassType statsPassType, String qrCode, Date cancellationTime) {
    	if (PassTypeEnum.TRIPS.equals(statsPassType.getPassType().getTypeCode())) {
    		return EstimatedRateDto.instance(Double.valueOf(1.0), "TYPE_TRIPS_PASS", Integer.valueOf(0), Long.valueOf(0));
    	}

    	if (PassTypeEnum.SLIDE_WINDOW.equals(statsPassType.getPassType().getTypeCode())) {
    		return EstimatedRateDto.instance(Double.valueOf(0.0), "TYPE_SLIDE_WINDOW_PASS", Integer.valueOf(0), Long.valueOf(0));
    	}

		// Only these rows pass the cancellation-time and QR filters; rows added below skip both
		// filters.
		List<RateStatsRow> rateStatsRows = getApplicableRateStats(statsPassType, qrCode, cancellationTime);
    	
		final RateStatsRow passTypeDefaultRate = getPassTypeDefaultRate(statsPassType.getPassTypeDefaultRateDto(), qrCode);
		printRateStatsRowsByConsole("PassType default rate stats", passTypeDefaultRate);
		rateStatsRows.add(passTypeDefaultRate);

		final List<RateStatsRow> rateStatsRowsFromStatsUserNextTrip = getRatesFromStatsUserNextTrip(qrCode, statsPassType.getPassType());
		printRateStatsRowsByConsole("UserNextTrip stats", rateStatsRowsFromStatsUserNextTrip);
		rateStatsRows.addAll(rateStatsRowsFromStatsUserNextTrip);
		printRateStatsRowsByConsole("Filters rate stats with Passtype default rate and UserNextTrip stats", rateStatsRows);
		
		// Example: rows (1.5, w3), (2.0, w2), (1.5, w1) and (2.0, w5) give {1.5→4, 2.0→7}, so 2.0
		// wins with a cumulative weight of 7.
		final Map<Double, Integer> rateAmountCumulativeWeightMap = buildRateAmountCumulativeWeightMap(rateStatsRows);
		
		if (rateAmountCumulativeWeightMap.isEmpty()) {
			Log.d(TAG_LOG, "NO guesses for parameters: passType["+statsPassType.getPassType() + "], qrCode["+qrCode+"], cancellationTime["+cancellationTime+"]; instantianting an empty estimated rate");
			return EstimatedRateDto.instanceEmptyRate();
		}
		
		Entry<Double, Integer> maxCumulativeWeightedRateAmount = getMaxCumulativeWeightedRateAmount(rateAmountCumulativeWeightMap);

		Double rateAmount = maxCumulativeWeightedRateAmount.getKey();
		Integer cumulativeWeight = maxCumulativeWeightedRateAmount.getValue();
		// Continuing the example, the 2.0 row with weight 5 is chosen, and its source and idRate
		// go into the result. That row exists because the winning amount was a key built from
		// these same rows.
		RateStatsRow rateStatsRow = getMaxWeightRateStatsRow(rateStatsRows, rateAmount);
		
		EstimatedRateDto result = EstimatedRateDto.instance(rateAmount, rateStatsRow.getSource(), cumulativeWeight, rateStatsRow.getIdRate());
		
		Log.d(TAG_LOG, "Guess estimatedRateDto: [" + result + "] ");
		return result;
    }

	/**
	 * Wraps the pass type's minimum amount and weight as a candidate with idRate 0. It carries the
	 * caller's qrCode and a fixed validity window. Neither is checked later, because this row is
	 * added after filtering.
	 */
	private RateStatsRow getPassTypeDefaultRate(PassTypeDefaultRate passTypeDefaultRateDto,
				String qrCode) {
		Double rateAmount  = passTypeDefaultRateDto.getMinAmount();
		Integer weight = passTypeDefaultRateDto.getWeight();
		String source = passTypeDefaultRateDto.getPassTypeDefaultRateSource();
		Date validFrom = new Date(0);
		Date validTo = new Date(Integer.MAX_VALUE);
		RateStatsRow passTypeDefaultRate = RateStatsRow.instance(qrCode, 
																 rateAmount,
																 (long) 0, 
																 weight, 
																 source,
																 validFrom,
																 validTo);
		return passTypeDefaultRate;
	}
    
    /**
     * Uses a strict greater-than, so on equal sums the first entry seen wins. The entry order of a
     * HashMap is not defined.
     */
    private Entry<Double, Integer> getMaxCumulativeWeightedRateAmount(
			Map<Double, Integer> rateAmountCumulativeWeightMap) {
		Entry<Double, Integer> result = null;
		for (Entry<Double, Integer> cumulativeWeightByRateAmount :rateAmountCumulativeWeightMap.entrySet()) {
			if (result == null 
				|| cumulativeWeightByRateAmount.getValue() > result.getValue()) {
				result = cumulativeWeightByRateAmount;
			}
		}
		return result;
	}

	/**
	 * Groups rows by exact rate amount, using Double key equality, and sums their weights. The
	 * first row for an amount seeds its total and later rows add to it.
	 */
	private Map<Double, Integer> buildRateAmountCumulativeWeightMap(
			List<RateStatsRow> rateStatsRows) {
	
		Map<Double, Integer> rateAmountCumulativeWeightMap = new HashMap<Double, Integer>();
		
		for (RateStatsRow rateStatsRow : rateStatsRows) {
			if(!rateAmountCumulativeWeightMap.containsKey(rateStatsRow.getRateAmount())) {
				rateAmountCumulativeWeightMap.put(rateStatsRow.getRateAmount(), rateStatsRow.getWeight());
			}
			else {
				final Integer cumulativeWeight = rateAmountCumulativeWeightMap.get(rateStatsRow.getRateAmount()) + rateStatsRow.getWeight();
				rateAmountCumulativeWeightMap.put(rateStatsRow.getRateAmount(), cumulativeWeight);
			}
		}
		return rateAmountCumulativeWeightMap;
	}

	/**
	 * Emits one row per VehicleStat of each AllowedVehicle of each StatsRate. It keeps a row only
	 * if the cancellation time falls inside its validity and its QR code matches.
	 */
	private List<RateStatsRow> getApplicableRateStats(StatsPassType statsPassType, String qrCode, Date cancellationTime) {
		List<RateStatsRow> rateStatsRows = new ArrayList<RateStatsRow>();
		RateStatsRow rateStatsRow;
		
		for (StatsRate statsRate : statsPassType.getStatsRatesDto()) {
			for (AllowedVehicle allowedVehicle : statsRate.getAllowedVehicles()) {
				for (VehicleStat vehicleStat : allowedVehicle.getVehiclesStats()) {
					rateStatsRow = getNewRateStatsRow(statsRate, allowedVehicle, vehicleStat);
					rateStatsRows.add(rateStatsRow);
				}
			}
		}
		
		printRateStatsRowsByConsole("Full rates stats", rateStatsRows);
		rateStatsRows = filterByCancellationTime(rateStatsRows, cancellationTime);
		rateStatsRows = filterByQrCode(rateStatsRows, qrCode);
		return rateStatsRows;
	}
	
    /**
     * The amount and rate id come from the StatsRate and the QR code from the AllowedVehicle.
     * Weight, source and validity come from the individual VehicleStat.
     */
    private RateStatsRow getNewRateStatsRow(StatsRate statsRate,
									    	AllowedVehicle allowedVehicle, 
									    	VehicleStat vehicleStat) {
		RateStatsRow rateStatsRow = RateStatsRow.instance(allowedVehicle.getQrCode(),
														  statsRate.getDefaultPrice(),
														  statsRate.getIdRate(),
														  vehicleStat.getWeight(),
														  vehicleStat.getVehicleSource(),
														  vehicleStat.getValidFrom(),
														  vehicleStat.getValidTo());
		return rateStatsRow;
    }
    
	/**
	 * A null qrCode argument matches no row, because equals(null) is false.
	 */
	private List<RateStatsRow> filterByQrCode(List<RateStatsRow> rateStatsRows, String qrCode) {
		List<RateStatsRow> result = new ArrayList<RateStatsRow>();
		for (RateStatsRow rateStatsRow : rateStatsRows) {
			if (rateStatsRow.getQrCode().equals(qrCode)) {
				result.add(rateStatsRow);
			}
		}
		return result;
	}

	/**
	 * Both bounds are strict: a row whose validFrom or validTo equals the cancellation time
	 * exactly is dropped. For example, validFrom 10:00 and cancellation at 10:00 is excluded.
	 */
	private List<RateStatsRow> filterByCancellationTime(List<RateStatsRow> rateStatsRows, Date cancellationTime) {
		List<RateStatsRow> result = new ArrayList<RateStatsRow>();
		for (RateStatsRow rateStatsRow : rateStatsRows) {
			if (rateStatsRow.getValidFrom().before(cancellationTime) 
				&& rateStatsRow.getValidTo().after(cancellationTime)) {
				result.add(rateStatsRow);
			}
		}
		return result;
	}

	private List<RateStatsRow> filterByRateAmount(List<RateStatsRow> rateStatsRows, Double rateAmount) {
		List<RateStatsRow> result = new ArrayList<RateStatsRow>();
		for (RateStatsRow rateStatsRow : rateStatsRows) {
			if (rateStatsRow.getRateAmount().equals(rateAmount)) {
				result.add(rateStatsRow);
			}
		}
		return result;
	}
    
    /**
     * Picks the heaviest row among those with the given amount. A later row replaces the current
     * one only when it is strictly heavier, so the earliest row in list order wins ties.
     */
    private RateStatsRow getMaxWeightRateStatsRow(List<RateStatsRow> rateStatsRows, Double rateAmount) {
    	RateStatsRow result = null;
    	for (RateStatsRow rateStatsRow : filterByRateAmount(rateStatsRows, rateAmount)) {
    		if (result == null) {
    			result = rateStatsRow;
    		}
    		else if (rateStatsRow.getWeight() > result.getWeight()) {
    			result = rateStatsRow;
    		}
    	}
    	return result;
    }
    

    /**
     * Returns an empty list when there are no next-trip stats. Otherwise it adds up to two rate
     * rows (next and tomorrow's first) plus rows for each line that allows this pass type. All
     * rows are tagged with the caller's qrCode.
     */
    private List<RateStatsRow> getRatesFromStatsUserNextTrip(String qrCode, PassType passType) {
    	List<RateStatsRow> rateStatsRows = new ArrayList<RateStatsRow>();
    	
    	final StatsUserNextTrip statsUserNextTrip = dataManager.getStatsUserNextTrip();
    	
    	if (statsUserNextTrip == null) {
    		return rateStatsRows;
    	}
    		
    	if (statsUserNextTrip.getNextRate() != null) {
    		rateStatsRows.add(convertStatsUserRateToRateStatRow(statsUserNextTrip.getNextRate(), qrCode));
    	}
    	
    	if (statsUserNextTrip.getTomorrowFirstRate() != null) {
    		rateStatsRows.add(convertStatsUserRateToRateStatRow(statsUserNextTrip.getTomorrowFirstRate(), qrCode));
    	}

    	if (isValidStatsUserLine(statsUserNextTrip.getNextLine(), passType)) { 
    		rateStatsRows.addAll(convertStatsUserLineToRateStatsRow(statsUserNextTrip.getNextLine(), passType, qrCode));
    	}
    	
    	if (isValidStatsUserLine(statsUserNextTrip.getTomorrowFirstLine(), passType)) { 
    		rateStatsRows.addAll(convertStatsUserLineToRateStatsRow(statsUserNextTrip.getTomorrowFirstLine(), passType, qrCode));
    	}
    	
    	return rateStatsRows;
    }

    /**
     * A line qualifies when any of its allowed pass types has the same pass type id. A null line
     * is rejected before its list is read.
     */
    private boolean isValidStatsUserLine(StatsUserLine statsUserLine,
    									PassType passType) {
    	if (statsUserLine == null) {
    		return false; 
    	}
    	List<StatsUserLinePassType> allowedPassTypes = statsUserLine.getAllowedPassTypes();
		for (StatsUserLinePassType statsUserLinePassType : allowedPassTypes) {
			if ( statsUserLinePassType.getIdPassType().equals(passType.getIdPassType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds one row per allowed pass-type entry whose id matches. Duplicate matching entries
	 * therefore yield several rows, each casting the line's full weight, with the same source and
	 * validity window.
	 */
	private List<RateStatsRow> convertStatsUserLineToRateStatsRow(StatsUserLine statsUserLine, PassType passType, String qrCode) {
    	Integer weight = statsUserLine.getWeight();
    	String source = statsUserLine.getSource();
    	Date validFrom = statsUserLine.getValidFrom();
    	Date validTo = statsUserLine.getValidTo();
    	
    	List<RateStatsRow> rateStatsRows = new ArrayList<RateStatsRow>();
    	for (StatsUserLinePassType statsUserLinePassType : statsUserLine.getAllowedPassTypes()) {
			if (statsUserLinePassType.getIdPassType().equals(passType.getIdPassType())) {
				rateStatsRows.add(RateStatsRow.instance(qrCode, 
													    statsUserLinePassType.getAmount(), 
													    statsUserLinePassType.getIdRate(), 
													    weight,
													    source,
													    validFrom,
													    validTo));
			}
		}
    	return rateStatsRows;
    }

	/**
	 * Copies the rate's amount, id, weight, source and validity into a row keyed by the caller's
	 * qrCode.
	 */
	private RateStatsRow convertStatsUserRateToRateStatRow(StatsUserRate statsUserRate, String qrCode) {
		return RateStatsRow.instance(qrCode,
									 statsUserRate.getRateAmount(),
									 statsUserRate.getIdRate(),
									 statsUserRate.getWeight(),
									 statsUserRate.getSource(),
									 statsUserRate.getValidFrom(),
									 statsUserRate.getValidTo());
	}
    
	private void printRateStatsRowsByConsole(String tagLog, List<RateStatsRow> rateStatsRows) {
	}
	
    private void printRateStatsRowsByConsole(String tagLog, RateStatsRow rateStatsRow) {
	}
}
