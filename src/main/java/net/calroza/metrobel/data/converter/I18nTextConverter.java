/*
 * Picks the text for the device's current locale out of a JSON array of translations. Each
 * translation is an object with a language key l and a text t. They are collected into a map, and
 * I18nTextUtils chooses the entry.
 */
package net.calroza.metrobel.data.converter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.calroza.metrobel.utils.I18nTextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class I18nTextConverter implements Converter<JSONArray, String> {

    private static I18nTextConverter i18nTextConverter;

    private I18nTextConverter() {
    }

    public static I18nTextConverter instance() {
        if (i18nTextConverter == null) {
            i18nTextConverter = new I18nTextConverter();
        }
        return i18nTextConverter;
    }

    @Override
    public String convert(JSONArray i18nTextArrayJSON) throws JSONException {
        Map<String, String> i18nTextMap = new HashMap<>();
        for (int i = 0; i < i18nTextArrayJSON.length(); i++) {
            JSONObject i18nTextJSON = i18nTextArrayJSON.getJSONObject(i);
            // A repeated language key overwrites the earlier entry, so the last translation in the
            // array for that key wins.
            i18nTextMap.put(i18nTextJSON.getString("l"), i18nTextJSON.getString("t"));
        }
        // Locale.getDefault() is read on every call, so a change of device locale shows up in the
        // next conversion.
        return I18nTextUtils.newInstance(i18nTextMap).get(Locale.getDefault());
    }

}
