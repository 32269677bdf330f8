/*
 * Converts a JSON array of pass category objects into PurchasablePassCategory models. Each
 * category carries its name, description and color, plus two lists of purchasable passes that
 * PurchasablePassConverter builds from two separate arrays. The nested converter is fetched when
 * instance() first runs, so convert depends on the singleton having been obtained through
 * instance().
 */
package net.calroza.metrobel.data.converter;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.model.PurchasablePassCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasablePassCategoryConverter implements Converter<JSONArray, List<PurchasablePassCategory>> {

    private static PurchasablePassCategoryConverter purchasablePassCategoryConverter;
    /**
     * Only assigned inside instance(), together with the category singleton; because the
     * constructor is private, any reachable instance has it set.
     */
    private static PurchasablePassConverter purchasablePassConverter;

    public static PurchasablePassCategoryConverter instance() {
        if(purchasablePassCategoryConverter == null) {
            purchasablePassCategoryConverter = new PurchasablePassCategoryConverter();
            purchasablePassConverter = PurchasablePassConverter.instance();
        }
        return purchasablePassCategoryConverter;
    }

    private PurchasablePassCategoryConverter() {
    }

    @Override
    public List<PurchasablePassCategory> convert(JSONArray purchasablePassCategoriesJSON) throws JSONException {
        List<PurchasablePassCategory> purchasablePassCategoryList = new ArrayList<>();
        for (int purchasablePassCategoryCounter = 0; purchasablePassCategoryCounter < purchasablePassCategoriesJSON.length(); purchasablePassCategoryCounter++){
            PurchasablePassCategory purchasablePassCategory = convertPurchasablePassCategoryJSONToPurchasablePassCategory(purchasablePassCategoriesJSON.getJSONObject(purchasablePassCategoryCounter));
            purchasablePassCategoryList.add(purchasablePassCategory);
        }

        return purchasablePassCategoryList;
    }

    private PurchasablePassCategory convertPurchasablePassCategoryJSONToPurchasablePassCategory(JSONObject purchasablePassCategoryJSON) throws JSONException {
        PurchasablePassCategory purchasablePassCategory = new PurchasablePassCategory();

        // Name and description are required; a missing key throws JSONException out of convert.
        purchasablePassCategory.setName(purchasablePassCategoryJSON.getString("name"));
        purchasablePassCategory.setCommercialDescription(purchasablePassCategoryJSON.getString("commercialDescription"));

        // A missing color or a JSON null color falls back to the fixed hex value "#000000" rather
        // than leaving the field empty.
        if(!purchasablePassCategoryJSON.isNull("color")){
            purchasablePassCategory.setColor(purchasablePassCategoryJSON.getString("color"));
        } else {
            purchasablePassCategory.setColor("#000000");
        }

        // Both arrays are required. Each is converted on its own, so a pass listed in both
        // produces two separate PurchasablePass objects.
        JSONArray purchasablePassesJSON = purchasablePassCategoryJSON.getJSONArray("purchasablePasses");
        purchasablePassCategory.setPurchasablePasses(purchasablePassConverter.convert(purchasablePassesJSON));

        JSONArray purchasablePassesWithRewardPointsJSON = purchasablePassCategoryJSON.getJSONArray("purchasablePassesWithRewardPoints");
        purchasablePassCategory.setPurchasablePassesWithRewardPoints(purchasablePassConverter.convert(purchasablePassesWithRewardPointsJSON));

        return purchasablePassCategory;
    }
}
