/*
 * Stores a single checkout-express cancellation request as encrypted JSON text under one key in a
 * private SharedPreferences file. save turns the request into JSON with getJSON(request), encrypts
 * the text through FraudPreventionManager and commits it. getJSON() reads the text back and
 * decrypts it, and get then rebuilds the model from that JSON. Only one request is held at a time,
 * so each save replaces the last one. Every method uses the preferences handle that instance()
 * opens, and the private constructor makes instance() the only way to get an object.
 */
package net.calroza.metrobel.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.dao.CheckoutExpressCancellationRequestDAO;
import net.calroza.metrobel.data.converter.EstimatedStatsConverter;
import net.calroza.metrobel.model.CheckoutExpressCancellationRequest;
import net.calroza.metrobel.utils.FraudPreventionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutExpressCancellationRequestDAOSharedPreferences implements CheckoutExpressCancellationRequestDAO {

    private static final String TAG_LOG = CheckoutExpressCancellationRequestDAOSharedPreferences.class.getSimpleName();

    private static final String CHECKOUT_EXPRESS_CANCELLATION_REQUEST_SHARED_PREFERENCES = "CheckoutExpressCancellationRequestSharedPreferences";

    private static final String PERSISTENT_CHECKOUT_EXPRESS_CANCELLATION_REQUEST_KEY = "CheckoutExpressCancellationRequest";

    /**
     * The singleton is created on the first instance() call, in the same step that opens
     * sharedPreferences, so both stay null until then.
     */
    private static CheckoutExpressCancellationRequestDAOSharedPreferences checkoutExpressCancellationRequestDAO;
    private static SharedPreferences sharedPreferences;

    private static EstimatedStatsConverter estimatedStatsConverter;

    private CheckoutExpressCancellationRequestDAOSharedPreferences() {

    }

    /**
     * On the first call this opens the private preferences file through AppContext.getContext(),
     * so a context must be available at that point. Later calls return the same object and reuse
     * the same handle.
     */
    public static CheckoutExpressCancellationRequestDAO instance() {
        if (checkoutExpressCancellationRequestDAO == null) {
            Context context = AppContext.getContext();

            checkoutExpressCancellationRequestDAO = new CheckoutExpressCancellationRequestDAOSharedPreferences();

            sharedPreferences = context.getSharedPreferences(CHECKOUT_EXPRESS_CANCELLATION_REQUEST_SHARED_PREFERENCES,
                    Context.MODE_PRIVATE);

            estimatedStatsConverter = EstimatedStatsConverter.instance();
        }

        return checkoutExpressCancellationRequestDAO;
    }

    @Override
    public void save(CheckoutExpressCancellationRequest request) {
        // getJSON returns null if any put throws JSONException. In that case nothing is written
        // and a previously stored request is kept.
        JSONObject json = getJSON(request);
        if (json == null) {
            return;
        }

        // The whole JSON text is encrypted as one string, so the stored value is ciphertext rather
        // than readable JSON. getJSON() must decrypt it before parsing.
        String encrypted = encryptCheckoutExpressCancellationRequest(json.toString());
        save(encrypted);
    }

    private String encryptCheckoutExpressCancellationRequest(String json) {
        return FraudPreventionManager.instance().encrypt(json);
    }

    /**
     * This overload takes text that is already encrypted. commit writes synchronously, so the
     * value is persisted by the time save returns.
     */
    private void save(String checkoutExpressCancellationRequest) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PERSISTENT_CHECKOUT_EXPRESS_CANCELLATION_REQUEST_KEY, checkoutExpressCancellationRequest);
        editor.commit();
    }

    @Override
    public JSONObject getJSON(CheckoutExpressCancellationRequest request) {
        // The key names written here must match the ones get() reads back. For example,
        // "mobileCheckoutTime" is put here and read with getLong there.
        JSONObject jsonResponse = new JSONObject();

        try {
            jsonResponse.put("status", request.getStatusName());
            jsonResponse.put("errorMessage", request.getErrorMessage());
            jsonResponse.put("mobileCheckoutTime", request.getMobileCheckoutTime());
            jsonResponse.put("checkoutQrCode", request.getCheckoutQrCode());
            jsonResponse.put("transactionId", request.getTransactionId());

            jsonResponse.put("locationAccurate", request.getLocationAccurate());
            jsonResponse.put("locationMobileTime", request.getLocationMobileTime());
            jsonResponse.put("locationTime", request.getLocationTime());
            jsonResponse.put("locationType", request.getLocationType());
            jsonResponse.put("locationX", request.getLocationX());
            jsonResponse.put("locationY", request.getLocationY());
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            return null;
        }

        return jsonResponse;
    }

    @Override
    public void remove() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(PERSISTENT_CHECKOUT_EXPRESS_CANCELLATION_REQUEST_KEY);
        editor.commit();
    }

    @Override
    public JSONObject getJSON() {
        // If nothing has been saved, or remove() has cleared the key, this returns null without
        // calling the decryptor.
        String savedData = sharedPreferences.getString(PERSISTENT_CHECKOUT_EXPRESS_CANCELLATION_REQUEST_KEY, null);
        if (savedData == null) {
            return null;
        }

        JSONObject response = new JSONObject();

        try {
            // The decrypted text is parsed directly. If it is not a valid JSON object, the
            // JSONException is logged and the caller gets null instead of a partial object.
            String decryptedData = FraudPreventionManager.instance().decrypt(savedData);
            response = new JSONObject(decryptedData);
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            return null;
        }

        return response;
    }

    @Override
    public CheckoutExpressCancellationRequest get() {
        JSONObject response = getJSON();
        if (response == null) {
            return null;
        }

        CheckoutExpressCancellationRequest checkoutExpressCancellationRequest = new CheckoutExpressCancellationRequest();

        try {
            // These five fields use the plain getters, which throw JSONException when a key is
            // missing. A single missing field makes get() log the error and return null for the
            // whole request.
            checkoutExpressCancellationRequest.setStatusName(response.getString("status"));
            checkoutExpressCancellationRequest.setErrorMessage(response.getString("errorMessage"));
            checkoutExpressCancellationRequest.setCheckoutQrCode(response.getString("checkoutQrCode"));
            checkoutExpressCancellationRequest.setTransactionId(response.getString("transactionId"));
            checkoutExpressCancellationRequest.setMobileCheckoutTime(response.getLong("mobileCheckoutTime"));
            // The location fields go through the null-safe helpers, so a request saved without
            // location data comes back with nulls here instead of failing.
            checkoutExpressCancellationRequest.setLocationAccurate(getDoubleNullSafe(response, "locationAccurate"));
            checkoutExpressCancellationRequest.setLocationMobileTime(getLongNullSafe(response, "locationMobileTime"));
            checkoutExpressCancellationRequest.setLocationTime(getLongNullSafe(response, "locationTime"));
            checkoutExpressCancellationRequest.setLocationType(getStringNullSafe(response, "locationType"));
            checkoutExpressCancellationRequest.setLocationX(getDoubleNullSafe(response, "locationX"));
            checkoutExpressCancellationRequest.setLocationY(getDoubleNullSafe(response, "locationY"));
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            return null;
        }

        return checkoutExpressCancellationRequest;
    }

    /**
     * Returns null when the key is absent or holds JSON null. Otherwise it defers to
     * getJSONObject, which throws if the value is not an object.
     */
    private JSONObject getJSONObjectNullSafe(JSONObject object, String key) throws JSONException {
        if (!object.has(key)) {
            return null;
        }
        if (object.isNull(key)) {
            return null;
        }
        return object.getJSONObject(key);
    }

    /**
     * isNull is true both for a missing key and for an explicit JSON null, so either case yields
     * null. getDouble still throws when the value cannot be read as a number.
     */
    private Double getDoubleNullSafe(JSONObject object, String key) throws JSONException {
        if (object.isNull(key)) {
            return null;
        }
        return object.getDouble(key);
    }

    private Long getLongNullSafe(JSONObject object, String key) throws JSONException {
        if (object.isNull(key)) {
            return null;
        }
        return object.getLong(key);
    }

    private String getStringNullSafe(JSONObject object, String key) throws JSONException {
        if (object.isNull(key)) {
            return null;
        }
        return object.getString(key);
    }

    @Override
    public void encryptData() {
        Log.d(TAG_LOG, "Encrypting checkout cancellation request data.");
        String savedData = sharedPreferences.getString(PERSISTENT_CHECKOUT_EXPRESS_CANCELLATION_REQUEST_KEY, null);
        if (savedData == null) {
            return;
        }
        String encrypted = encryptCheckoutExpressCancellationRequest(savedData);
        save(encrypted);
    }
}
