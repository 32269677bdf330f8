/*
 * Converts a JSON array of purchasable pass objects into PurchasablePass models. Unlike the other
 * converters here, most field errors are caught and printed, so a bad entry gives a partly filled
 * pass instead of stopping the list. Requirement fields are read only for entries that carry a
 * requirementCommercialDescription key, and service fee entries are delegated to
 * ServiceFeeConverter.
 */
package net.calroza.metrobel.data.converter;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.model.PurchasablePass;
import net.calroza.metrobel.model.enums.Operator;
import net.calroza.metrobel.model.enums.PassTypeEnum;
import net.calroza.metrobel.model.enums.PriceType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasablePassConverter implements Converter<JSONArray, List<PurchasablePass>> {

    private static PurchasablePassConverter purchasablePassConverter;
    /**
     * Set together with the singleton in instance(); hasServiceFeeDtos depends on it.
     */
    private static ServiceFeeConverter serviceFeePassConverter;


    public static PurchasablePassConverter instance() {
        if(purchasablePassConverter == null) {
            purchasablePassConverter = new PurchasablePassConverter();

            serviceFeePassConverter = ServiceFeeConverter.instance();
        }
        return purchasablePassConverter;
    }

    private PurchasablePassConverter() {
    }

    @Override
    public List<PurchasablePass> convert(JSONArray purchasablePassesDO) throws JSONException {
        List<PurchasablePass> purchasablePasses = new ArrayList<>();

        for (int itemFO = 0; itemFO < purchasablePassesDO.length(); itemFO++) {
            PurchasablePass purchasablePass = convertPurchasablePassJSONToPurchasablePass(purchasablePassesDO.getJSONObject(itemFO));
            purchasablePasses.add(purchasablePass);
        }
        return purchasablePasses;
    }

    private PurchasablePass convertPurchasablePassJSONToPurchasablePass(JSONObject purchasablePassJSON) throws JSONException {
        PurchasablePass purchasablePass = new PurchasablePass();

        // Both branches run the common mapping; the requirement branch then adds the three
        // requirement fields on the same object.
        if(isRequirementPass(purchasablePass, purchasablePassJSON)) {
            convertPurchasablePassJSON(purchasablePass, purchasablePassJSON);

            converterHasPurchasablePassRequirementsJSON(purchasablePass, purchasablePassJSON);

        } else {
            convertPurchasablePassJSON(purchasablePass, purchasablePassJSON);
        }
        return purchasablePass;

    }

    private void convertPurchasablePassJSON(PurchasablePass purchasablePass, JSONObject purchasablePassJSON){
        // A single try covers every assignment, so the first failing getter skips all the later
        // ones. For example, a missing "name" leaves description, type, amounts, color,
        // credentials, icon and price type unset. Service fees and operator are still handled
        // after the catch.
        try {
            purchasablePass.setIdPassType(purchasablePassJSON.getLong("idPassType"));
            purchasablePass.setName(purchasablePassJSON.getString("name"));
            purchasablePass.setCommercialDescription(purchasablePassJSON.getString("commercialDescription"));
            // A missing or null type becomes UNDEFINED, which PassConverterFactory.getConverter
            // maps to null.
            if(!purchasablePassJSON.isNull("type")){
                purchasablePass.setType(PassTypeEnum.get(purchasablePassJSON.getString("type")));
            } else {
                purchasablePass.setType(PassTypeEnum.UNDEFINED);
            }
            // The five amount fields are optional; when absent or null, the model keeps its own
            // default.
            if(!purchasablePassJSON.isNull("initialVariableMoney")){
                purchasablePass.setInitialVariableMoney(purchasablePassJSON.getDouble("initialVariableMoney"));
            }
            if(!purchasablePassJSON.isNull("minMoney")){
                purchasablePass.setMinMoney(purchasablePassJSON.getDouble("minMoney"));
            }
            if(!purchasablePassJSON.isNull("maxMoney")){
                purchasablePass.setMaxMoney(purchasablePassJSON.getDouble("maxMoney"));
            }
            if(!purchasablePassJSON.isNull("step")){
                purchasablePass.setStep(purchasablePassJSON.getDouble("step"));
            }
            if(!purchasablePassJSON.isNull("price")){
                purchasablePass.setPrice(purchasablePassJSON.getDouble("price"));
            }
            purchasablePass.setColor(purchasablePassJSON.getString("color"));
            purchasablePass.setRequiresCredentials(purchasablePassJSON.getBoolean("requiresCredentials"));
            purchasablePass.setIconBase64(purchasablePassJSON.getString("iconBase64"));
            // An unknown price type name makes valueOf throw IllegalArgumentException, which this
            // catch does not handle, so it propagates out of convert.
            purchasablePass.setPriceType(PriceType.valueOf(purchasablePassJSON.getString("priceType")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs whether or not the block above failed.
        hasServiceFeeDtos(purchasablePass, purchasablePassJSON);
        isNullOperator(purchasablePass, purchasablePassJSON);
    }

    private void hasServiceFeeDtos(PurchasablePass purchasablePass, JSONObject purchasablePassJSON){
        // An absent key gives an empty list. A present key that fails to convert is printed and
        // leaves the field unset instead of empty.
        if(purchasablePassJSON.has("serviceFeeDtos")) {
            try {
                purchasablePass.setServiceFeeDtos(serviceFeePassConverter.convert(purchasablePassJSON.getJSONArray("serviceFeeDtos")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            purchasablePass.setServiceFeeDtos(new ArrayList<>());
        }
    }

    private void isNullOperator(PurchasablePass purchasablePass, JSONObject purchasablePassJSON){
        // Skipped for a missing or null operator. An unknown name throws IllegalArgumentException,
        // which passes through this catch.
        if(!purchasablePassJSON.isNull("operator")) {

            try {
                purchasablePass.setOperator(Operator.valueOf(purchasablePassJSON.getString("operator")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The three keys are read in order inside one try, so a missing requirementUrlName also leaves
     * requirementUrl unset.
     */
    private void converterHasPurchasablePassRequirementsJSON(PurchasablePass purchasablePass, JSONObject purchasablePassJSON){
        try {
            purchasablePass.setRequirementComercialDescription(purchasablePassJSON.getString("requirementCommercialDescription"));
            purchasablePass.setRequirementUrlName(purchasablePassJSON.getString("requirementUrlName"));
            purchasablePass.setRequirementUrl(purchasablePassJSON.getString("requirementUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks presence only: has is true even when the value is JSON null. In that case getString
     * fails in converterHasPurchasablePassRequirementsJSON, and the exception is printed there.
     */
    private boolean isRequirementPass(PurchasablePass purchasablePass, JSONObject purchasablePassDO) {
        return purchasablePassDO.has("requirementCommercialDescription");
    }
}
