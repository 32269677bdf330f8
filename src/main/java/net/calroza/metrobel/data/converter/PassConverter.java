/*
 * Turns one JSON pass object into a pass model of type S. convert gets an empty instance from
 * newPass, fills the fields every pass shares, and then calls populateSpecificProperties so a
 * subclass can read its own keys from the same object. Profile constraints are handed to the
 * shared ProfileConverter. Required keys throw JSONException when they are missing or have the
 * wrong type, while optional keys either fall back to a default or leave the model's field
 * untouched.
 */
package net.calroza.metrobel.data.converter;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.model.Pass;
import net.calroza.metrobel.model.enums.Operator;
import net.calroza.metrobel.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PassConverter<S extends Pass> {
    /**
     * Static, so every subclass shares it; each constructor call stores the same lazily created
     * ProfileConverter singleton again.
     */
    private static ProfileConverter profileConverter;

    PassConverter() {
        profileConverter = ProfileConverter.instance();
    }

    /**
     * Runs in a fixed order: the instance from newPass, then the shared fields, then the subclass
     * hook last, so the hook sees a fully populated pass and can overwrite any field. Keys read
     * without a guard (idPass, name, commercialDescription, type, color, iconBase64, the booleans
     * and the three arrays) are required; if any is absent, a JSONException aborts the conversion.
     */
    public S convert(JSONObject passFO) throws JSONException {
        S pass = newPass();
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // leaves the expiry unset.
        if(!passFO.isNull("expiresFormatted")){
           pass.setExpires(DateUtils.convert(passFO.getString("expiresFormatted")));
        }
        if(!passFO.isNull("expirationFormatted")){
            pass.setExpirationDate(DateUtils.convert(passFO.getString("expirationFormatted")));
        }
        pass.setIdPass(passFO.getLong("idPass"));
        // When the key is missing, the type id defaults to 0 instead of failing.
        if(passFO.has("idPassType")) {
            pass.setIdPassType(passFO.getLong("idPassType"));
        }else {
            pass.setIdPassType(0l);
        }
        pass.setName(passFO.getString("name"));
        pass.setCommercialDescription(passFO.getString("commercialDescription"));
        pass.setType(passFO.getString("type"));
        pass.setRequiresCredentials(passFO.getBoolean("requiresCredentials"));
        pass.setCurrentPass(passFO.getBoolean("currentPass"));
        pass.setColor(passFO.getString("color"));
        pass.setIconBase64(passFO.getString("iconBase64"));
        if(passFO.has("alertVehicleDriver")) {
            pass.setAlertVehicleDriver(passFO.getBoolean("alertVehicleDriver"));
        } else {
            pass.setAlertVehicleDriver(false);
        }
        // The array is only read when it has at least one entry; otherwise the pass gets an empty
        // list, never null. Each name goes through Operator.valueOf, and a name with no matching
        // constant is skipped. For example, a two-entry array with one unknown name yields a
        // one-element list, in the original order.
        if(passFO.has("requiredCheckoutOperators") && passFO.getJSONArray("requiredCheckoutOperators").length() > 0) {
            JSONArray requiredCheckoutOperators = passFO.getJSONArray("requiredCheckoutOperators");
            List<Operator> operators = new ArrayList<>();
            for (int j = 0; j < requiredCheckoutOperators.length(); j++) {
                try {
                    operators.add(Operator.valueOf(requiredCheckoutOperators.getString(j)));
                } catch (Exception e) {
                    // unknown operators are skipped
                }
            }
            pass.setRequiredCheckoutOperators(operators);
        } else {
            pass.setRequiredCheckoutOperators(new ArrayList<Operator>());
        }

        if(passFO.has("verifiedProfile")) {
            pass.setVerifiedProfile(passFO.getBoolean("verifiedProfile"));
        } else {
            pass.setVerifiedProfile(false);
        }

        if(passFO.has("checkoutDefaultTransferTimeMinutes")) {
            pass.setCheckoutDefaultTransferTimeMinutes(passFO.getInt("checkoutDefaultTransferTimeMinutes"));
        } else {
            pass.setCheckoutDefaultTransferTimeMinutes(0);
        }

        if(passFO.has("checkoutDelaySeconds")) {
            pass.setCheckoutDelaySeconds(passFO.getInt("checkoutDelaySeconds"));
        } else {
            pass.setCheckoutDelaySeconds(0);
        }

        if(passFO.has("checkoutOfflineTimeoutMinutes")) {
            pass.setCheckoutOfflineTimeoutMinutes(passFO.getInt("checkoutOfflineTimeoutMinutes"));
        } else {
            pass.setCheckoutOfflineTimeoutMinutes(0);
        }


        // Unlike the list above, an unknown operator name here is not caught, so the
        // IllegalArgumentException from valueOf leaves convert.
        if(!passFO.isNull("operator")) {
            pass.setOperator(Operator.valueOf(passFO.getString("operator")));
        }

        // A required array; ProfileConverter throws if any element is not a complete profile
        // object.
        JSONArray profileConstraintsJSONArray = passFO.getJSONArray("profileConstraints");
        pass.setProfileConstraints(profileConverter.convert(profileConstraintsJSONArray));

        pass.setTravelAllowed(passFO.getBoolean("travelAllowed"));

        if(!passFO.isNull("topTimeForTransferFormatted")){
            pass.setTopTimeForTransfer(DateUtils.convert(passFO.getString("topTimeForTransferFormatted")));
        }
        // Both line arrays are required and are copied in order as plain strings; an empty array
        // gives an empty list.
        JSONArray linesAllowOfflineCancellationJSON = passFO.getJSONArray("linesAllowOfflineCancellation");
        pass.setLinesAllowOfflineCancellation(convertLine(linesAllowOfflineCancellationJSON));
        JSONArray lineAcceptedAlternativesJSON = passFO.getJSONArray("lineAcceptedAlternatives");
        pass.setLineAcceptedAlternatives(convertLine(lineAcceptedAlternativesJSON));
        pass.setExchangeAllowed(passFO.getBoolean("exchangeAllowed"));

        if(!passFO.isNull("line")) {
            pass.setLine(passFO.getString("line"));
        }
        if(!passFO.isNull("direction")) {
            pass.setDirection(passFO.getString("direction"));
        }
        if(!passFO.isNull("originStop")) {
            pass.setOriginStop(passFO.getString("originStop"));
        }
        if(!passFO.isNull("destinationStop")) {
            pass.setDestinationStop(passFO.getString("destinationStop"));
        }

        // Only assigned when the key exists; otherwise the model keeps its own default.
        if(passFO.has("cancellationsMade")) {
            pass.setCancellationsMade(passFO.getString("cancellationsMade"));
        }
        populateSpecificProperties(pass, passFO);

        return pass;
    }

    private List<String> convertLine(JSONArray jsonArraylines) throws JSONException {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < jsonArraylines.length(); i++) {
            String line = jsonArraylines.getString(i);
            lines.add(line);
        }
        return lines;
    }

    /**
     * Must return a new, empty instance on each call, because convert fills and returns it.
     */
    protected abstract S newPass();
    /**
     * Receives the same JSON object that convert read, after all the shared fields are set.
     */
    protected abstract void populateSpecificProperties(S pass, JSONObject passDO) throws JSONException;
}
