/*
 * Converts a cancellation promotion between JSON and the CancellationPromotion model, in both
 * directions. convert and convertToJSON use the same two keys, so JSON written by convertToJSON
 * can be read back by convert.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.CancellationPromotion;

import org.json.JSONException;
import org.json.JSONObject;

public class CancellationPromotionConverter implements Converter<JSONObject, CancellationPromotion> {

    private static CancellationPromotionConverter cancellationPromotionConverter;

    private CancellationPromotionConverter() {
    }

    public static CancellationPromotionConverter instance() {
        if (cancellationPromotionConverter == null) {
            cancellationPromotionConverter = new CancellationPromotionConverter();
        }
        return cancellationPromotionConverter;
    }

    @Override
    public CancellationPromotion convert(JSONObject promotionJSON) throws JSONException {
        CancellationPromotion promotion = new CancellationPromotion();
        promotion.setDescription(promotionJSON.getString("description"));
        promotion.setDiscountPercentage(promotionJSON.getDouble("discountPercentage"));
        return promotion;
    }

    public JSONObject convertToJSON(CancellationPromotion cancellationPromotion) throws JSONException {
        JSONObject promotionJSON = new JSONObject();
        promotionJSON.put("description", cancellationPromotion.getDescription());
        // The discount is written through its double getter, so convert's getDouble reads back a
        // numeric value.
        promotionJSON.put("discountPercentage", cancellationPromotion.getDiscountPercentageDouble());
        return promotionJSON;
    }
}
