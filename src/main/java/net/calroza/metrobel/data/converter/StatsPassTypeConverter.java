/*
 * Turns a JSON array of pass-type statistics into a list of StatsPassType objects, one per element
 * in array order. For each element, a private builder reads two receipt strings directly and hands
 * three nested parts to other converters: the pass type object, the default rate object and the
 * array of rates. Those three delegates are static fields that are set only inside instance(), so
 * the singleton must be obtained through instance() before convert is used.
 */
package net.calroza.metrobel.data.converter;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.model.PassType;
import net.calroza.metrobel.model.PassTypeDefaultRate;
import net.calroza.metrobel.model.StatsPassType;
import net.calroza.metrobel.model.StatsRate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsPassTypeConverter {

    /**
     * Created on the first call to instance(); that same call also fills the three delegate fields
     * below.
     */
    private static StatsPassTypeConverter statsPassTypeConverter;
    private static StatsRateConverter statsRateConverter;
    private static PassTypeDefaultRateConverter passTypeDefaultRateConverter;
    private static PassTypeConverter passTypeConverter;

    public static StatsPassTypeConverter instance() {
        if (statsPassTypeConverter == null) {
            statsPassTypeConverter = new StatsPassTypeConverter();
            passTypeDefaultRateConverter = PassTypeDefaultRateConverter.instance();
            statsRateConverter = StatsRateConverter.instance();
            passTypeConverter = PassTypeConverter.instance();
        }

        return statsPassTypeConverter;
    }

    public StatsPassTypeConverter() {
    }

    /**
     * An empty array gives an empty list. An element that is not a JSON object, or that lacks a
     * required key, aborts the whole conversion with JSONException, so no partial list is
     * returned.
     */
    public List<StatsPassType> convert(JSONArray statsPassTypeJSONList) throws JSONException {

        List<StatsPassType> statsPassTypes = new ArrayList<>();

        for (int i = 0; i < statsPassTypeJSONList.length(); i++) {
            StatsPassType statsPassType = convertStatsPassTypeJSONToStatsPassType(statsPassTypeJSONList.getJSONObject(i));
            statsPassTypes.add(statsPassType);
        }

        return statsPassTypes;
    }

    /**
     * The keys passTypeDto, passTypeDefaultRateDto and statsRatesDto must each be present with the
     * right JSON shape, or getJSONObject and getJSONArray throw.
     */
    private StatsPassType convertStatsPassTypeJSONToStatsPassType(JSONObject statsPassTypeJSON) throws JSONException {

        JSONObject passTypeJSON = statsPassTypeJSON.getJSONObject("passTypeDto");
        PassType passType = passTypeConverter.convert(passTypeJSON);
        String receiptQrMtsa = statsPassTypeJSON.getString("receiptQrMtsa");
        String receiptQrTitsa = statsPassTypeJSON.getString("receiptQrTitsa");

        JSONObject passTypeDefaultRateJSON = statsPassTypeJSON.getJSONObject("passTypeDefaultRateDto");
        PassTypeDefaultRate passTypeDefaultRate = passTypeDefaultRateConverter.convert(passTypeDefaultRateJSON);

        JSONArray statsRatesJSONList = statsPassTypeJSON.getJSONArray("statsRatesDto");
        List<StatsRate> statsRates = statsRateConverter.convert(statsRatesJSONList);

        return StatsPassType.instance(passType, receiptQrMtsa, receiptQrTitsa, passTypeDefaultRate, statsRates);
    }
}
