/*
 * Guesses which line a user is travelling on, for a given pass type, QR code and last cancellation
 * time, by pooling weighted statistics rows. getEstimatedLine flattens the pass type's rates,
 * allowed vehicles and vehicle stats into LineStatsRow entries. It keeps those valid at the
 * cancellation time that match the QR code, then appends rows from the user's next-trip stats.
 * Weights are summed per line and the line with the largest sum wins; its source comes from that
 * line's single heaviest row. If no rows remain, an empty estimated line is returned.
 */
package net.calroza.metrobel.service.impl;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.model.AllowedVehicle;
import net.calroza.metrobel.model.EstimatedLineDto;
import net.calroza.metrobel.model.LineStatsRow;
import net.calroza.metrobel.model.PassType;
import net.calroza.metrobel.model.StatsPassType;
import net.calroza.metrobel.model.StatsRate;
import net.calroza.metrobel.model.StatsUserLine;
import net.calroza.metrobel.model.StatsUserLinePassType;
import net.calroza.metrobel.model.StatsUserNextTrip;
import net.calroza.metrobel.model.VehicleStat;
import net.calroza.metrobel.service.EstimatedLineService;

public class EstimatedLineServiceImpl implements EstimatedLineService {

    // AndroidTags
    private static final String TAG_LOG = EstimatedLineServiceImpl.class.getSimpleName();

    private static EstimatedLineServiceImpl estimatedLineService;

    //DI classs
    private static DataManager dataManager;

    public static EstimatedLineServiceImpl instance() {
        if (estimatedLineService == null) {
            estimatedLineService = new EstimatedLineServiceImpl();
            dataManager = DataManagerImpl.instance();
        }

        return estimatedLineService;
    }

    @Override
    public EstimatedLineDto getEstimatedLine(StatsPassType applicableStatsPassType, String qrCode, Date lastCancellationTime) {
        List<LineStatsRow> lineStatsRows = getApplicableLineStats(applicableStatsPassType, qrCode, lastCancellationTime);
        // Next-trip rows are appended after both filters ran, so they are never checked against
        // the cancellation time. They carry the given qrCode rather than one from the stats.
        List<LineStatsRow> lineStatsRowsFromStatsUserNextTrip = getLinesFromStatsUserNextTrip(qrCode, applicableStatsPassType.getPassType());
        printLineStatsRowsByConsole("UserNextTrip stats", lineStatsRowsFromStatsUserNextTrip);
        lineStatsRows.addAll(lineStatsRowsFromStatsUserNextTrip);
        printLineStatsRowsByConsole("Filters line stats with UserNextTrip stats", lineStatsRows);

        // For example, rows A/3/source X, A/2/source Y and B/4 give A=5 and B=4, so A is chosen
        // with weight 5 and source X.
        Map<String, Integer> lineCumulativeWeightMap = buildLineCumulativeWeightMap(lineStatsRows);

        // Empty when no stats row survived the filters and the next-trip stats added nothing.
        if (lineCumulativeWeightMap.isEmpty()) {
            Log.d(TAG_LOG, "NO guesses for parameters: passType, qrCode, cancellationTime :; instantianting an empty estimated line");
            return EstimatedLineDto.instanceEstimatedLineEmpty();
        }

        Map.Entry<String, Integer> maxLineCumulativeWeight = getMaxCumulativeWeightedLine(lineCumulativeWeightMap);

        String lineMaxWeight = maxLineCumulativeWeight.getKey();
        Integer cumulativeWeightLineMaxWeight = maxLineCumulativeWeight.getValue();

        // Never null here, because the winning line was taken from these same rows.
        LineStatsRow lineStatsRowMaxLineWeight = getMaxWeightLineStatsRow(lineStatsRows, lineMaxWeight);

        // The reported weight is the line's summed weight, while the source belongs to its
        // heaviest single row.
        EstimatedLineDto estimatedLine = EstimatedLineDto.instance(lineMaxWeight, lineStatsRowMaxLineWeight.getSource(), cumulativeWeightLineMaxWeight);

        Log.d(TAG_LOG, "Guess estimatedLineDto: [" + estimatedLine + "] ");

        return estimatedLine;
    }

    private Map.Entry<String, Integer> getMaxCumulativeWeightedLine(Map<String, Integer> lineCumulativeWeightMap) {
        //get maxLineCumulativeWeight
        Map.Entry<String, Integer> maxLineCumulativeWeight = null;
        for (Map.Entry<String, Integer> lineCumulativeWeight : lineCumulativeWeightMap.entrySet()) {
            // Strict > keeps the first maximum met, and HashMap iteration order is unspecified, so
            // which of two lines with equal sums wins is not fixed.
            if (maxLineCumulativeWeight == null || lineCumulativeWeight.getValue() > maxLineCumulativeWeight.getValue()) {
                maxLineCumulativeWeight = lineCumulativeWeight;
            }
        }
        return maxLineCumulativeWeight;
    }

    private Map<String, Integer> buildLineCumulativeWeightMap(List<LineStatsRow> lineStatsRows) {
        Map<String, Integer> lineCumulativeWeightMap = new HashMap<>();
        for (LineStatsRow lineStatsRow : lineStatsRows) {
            if (!lineCumulativeWeightMap.containsKey(lineStatsRow.getLine())) {
                lineCumulativeWeightMap.put(lineStatsRow.getLine(), lineStatsRow.getWeight());
            } else {
                Integer cumulativeWeight = lineCumulativeWeightMap.get(lineStatsRow.getLine()) + lineStatsRow.getWeight();
                lineCumulativeWeightMap.put(lineStatsRow.getLine(), cumulativeWeight);
            }
        }
        return lineCumulativeWeightMap;
    }

    private List<LineStatsRow> getApplicableLineStats(StatsPassType statsPassType, String qrCode, Date lastCancellationTime) {

        List<LineStatsRow> lineStatsRowList = new ArrayList<>();
        // Every vehicle stat of every allowed vehicle of every rate becomes one row, tagged with
        // that allowed vehicle's QR code.
        for (StatsRate statsRate : statsPassType.getStatsRatesDto()) {
            for (AllowedVehicle allowedVehicle : statsRate.getAllowedVehicles()) {
                for (VehicleStat vehicleStat : allowedVehicle.getVehiclesStats()) {
                    LineStatsRow lineStatsRow = getNewLineStatsRow(allowedVehicle, vehicleStat);
                    lineStatsRowList.add(lineStatsRow);
                }
            }
        }
        printLineStatsRowsByConsole("Full line stats", lineStatsRowList);
        lineStatsRowList = filterByCancellationTime(lineStatsRowList, lastCancellationTime);
        lineStatsRowList = filterByQrCode(lineStatsRowList, qrCode);

        return lineStatsRowList;
    }

    private LineStatsRow getNewLineStatsRow(AllowedVehicle allowedVehicle, VehicleStat vehicleStat) {
        return LineStatsRow.instance(allowedVehicle.getQrCode(), vehicleStat.getLineNumber(), vehicleStat.getWeight(), vehicleStat.getVehicleSource(), vehicleStat.getValidFrom(), vehicleStat.getValidTo());
    }

    private List<LineStatsRow> filterByQrCode(List<LineStatsRow> lineStatsRowList, String qrCode) {
        List<LineStatsRow> filteredLineStatsRows = new ArrayList<>();
        for (LineStatsRow line : lineStatsRowList) {
            // Exact, case-sensitive string match.
            if (line.getQrCode().equals(qrCode)) {
                filteredLineStatsRows.add(line);
            }
        }
        return filteredLineStatsRows;
    }

    private List<LineStatsRow> filterByCancellationTime(List<LineStatsRow> lineStatsRows, Date lastCancellationTime) {
        List<LineStatsRow> filteredLineStatsRows = new ArrayList<>();
        for (LineStatsRow line : lineStatsRows) {
            // Both bounds are exclusive. For example, with validFrom 10:00 and validTo 12:00 a row
            // is kept for a cancellation at 11:00 but dropped at exactly 10:00 or 12:00.
            if (line.getValidFrom().before(lastCancellationTime) && line.getValidTo().after(lastCancellationTime)) {
                filteredLineStatsRows.add(line);
            }
        }
        return filteredLineStatsRows;
    }

    private void printLineStatsRowsByConsole(String title, List<LineStatsRow> lineStatsRows) {
        // Debug output is disabled
    }

    private List<LineStatsRow> filterByLine(List<LineStatsRow> lineStatsRowList, String lineNumber) {
        List<LineStatsRow> filteredLineStatsRows = new ArrayList<>();
        for (LineStatsRow line : lineStatsRowList) {
            if (line.getLine().equals(lineNumber)) {
                filteredLineStatsRows.add(line);
            }
        }
        return filteredLineStatsRows;
    }

    private LineStatsRow getMaxWeightLineStatsRow(List<LineStatsRow> lineStatsRows, String maxWeightLine) {
        List<LineStatsRow> lineStatsRowsWithGivenLine = filterByLine(lineStatsRows, maxWeightLine);

        LineStatsRow maxWeightLineStatsRow = null;
        for (LineStatsRow lineStatsRow : lineStatsRowsWithGivenLine) {
            // Strict >, so among rows of equal weight the first in list order supplies the source.
            // Stats rows come before next-trip rows in that list.
            if (maxWeightLineStatsRow == null || lineStatsRow.getWeight() > maxWeightLineStatsRow.getWeight()) {
                maxWeightLineStatsRow = lineStatsRow;
            }
        }
        return maxWeightLineStatsRow;
    }

    private List<LineStatsRow> getLinesFromStatsUserNextTrip(String qrCode, PassType passType) {

        List<LineStatsRow> lineStatsRows = new ArrayList<>();
        StatsUserNextTrip statsUserNextTrip = dataManager.getStatsUserNextTrip();
        // Having no next-trip stats stored adds no rows and is not treated as an error.
        if (statsUserNextTrip == null) {
            return lineStatsRows;
        }

        // Today's next line and tomorrow's first line each add at most one row, and only when
        // their allowed pass types include this pass type. If both name the same line, their
        // weights add to its sum.
        if (isValidStatsUserLine(statsUserNextTrip.getNextLine(), passType)) {
            lineStatsRows.add(convertStatsUserLineToLineStatRow(statsUserNextTrip.getNextLine(), qrCode));
        }

        if (isValidStatsUserLine(statsUserNextTrip.getTomorrowFirstLine(), passType)) {
            lineStatsRows.add(convertStatsUserLineToLineStatRow(statsUserNextTrip.getTomorrowFirstLine(), qrCode));
        }
        return lineStatsRows;
    }

    private boolean isValidStatsUserLine(StatsUserLine statsUserLine, PassType passType) {
        if (statsUserLine == null) {
            return false;
        }
        for (StatsUserLinePassType allowedPassType : statsUserLine.getAllowedPassTypes()) {
            // Pass types are matched by id alone.
            if (allowedPassType.getIdPassType().equals(passType.getIdPassType())) {
                return true;
            }
        }
        return false;
    }

    private LineStatsRow convertStatsUserLineToLineStatRow(StatsUserLine statsUserLine, String qrcode) {
        // The weight, source and validity come from the user line itself, while the QR code is the
        // one being estimated for.
        return LineStatsRow.instance(qrcode, statsUserLine.getLineNumber(), statsUserLine.getWeight(), statsUserLine.getSource(), statsUserLine.getValidFrom(), statsUserLine.getValidTo());
    }


}
