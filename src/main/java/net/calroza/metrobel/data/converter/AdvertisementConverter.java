/*
 * Turns a JSON array of advertisement objects into a list of Advertisement models holding image,
 * id, url and weight. Callers get the shared converter from instance(). convert walks the array by
 * index, so the list keeps the server's order, minus skipped entries.
 */
package net.calroza.metrobel.data.converter;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.model.Advertisement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementConverter implements Converter<JSONArray, List<Advertisement>> {

    private static AdvertisementConverter advertisementConverter;

    private AdvertisementConverter() {
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static AdvertisementConverter instance() {
        if (advertisementConverter == null) {
            advertisementConverter = new AdvertisementConverter();
        }
        return advertisementConverter;
    }

    @Override
    public List<Advertisement> convert(JSONArray advertisements) throws JSONException {
        List<Advertisement> advertisementList = new ArrayList<>();
        for (int i = 0; i < advertisements.length(); i++) {
            JSONObject advertisement = advertisements.getJSONObject(i);
            // Entries without an image are skipped
            if (advertisement.has("imageBase64")) {
                advertisementList.add(convertAdvertisementJSONToAdvertisement(advertisement));
            }
        }
        return advertisementList;
    }

    /**
     * Each getter throws JSONException when its key is missing or cannot be coerced. So one
     * malformed entry that does carry an image aborts the whole convert call instead of being
     * dropped, and no partial list is returned.
     */
    private Advertisement convertAdvertisementJSONToAdvertisement(JSONObject advertisementJSON) throws JSONException {
        Advertisement advertisement = new Advertisement();
        advertisement.setImageBase64(advertisementJSON.getString("imageBase64"));
        advertisement.setIdAdvertisement(advertisementJSON.getLong("idAdvertisement"));
        advertisement.setUrl(advertisementJSON.getString("url"));
        advertisement.setWeight(advertisementJSON.getDouble("weight"));
        return advertisement;
    }

}
