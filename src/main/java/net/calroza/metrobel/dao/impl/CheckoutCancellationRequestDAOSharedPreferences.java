/*
 * Keeps at most one checkout cancellation request as an encrypted JSON string under a single key
 * in its own private SharedPreferences file, so each save replaces the previous one. save flattens
 * the model with getJSON(model), encrypts the text through FraudPreventionManager and commits it.
 * get reads, decrypts and parses it with getJSON(), then rebuilds the model. instance() must run
 * before any other method, because it assigns the static preferences that every method reads.
 */
package net.calroza.metrobel.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.dao.CheckoutCancellationRequestDAO;
import net.calroza.metrobel.data.converter.EstimatedStatsConverter;
import net.calroza.metrobel.model.CheckoutCancellationRequest;
import net.calroza.metrobel.utils.FraudPreventionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutCancellationRequestDAOSharedPreferences implements CheckoutCancellationRequestDAO {
	
	private static final String TAG_LOG = CheckoutCancellationRequestDAOSharedPreferences.class.getSimpleName();
	
	/**
	 * Name of the preferences file, separate from the one used for plain cancellation requests;
	 * the constant below is its only key.
	 */
	private static final String CHECKOUT_CANCELLATION_REQUEST_SHARED_PREFERENCES = "CheckoutCancellationRequestSharedPreferences";
	private static final String PERSISTENT_CHECKOUT_CANCELLATION_REQUEST_KEY = "CheckoutCancellationRequest";	
	
	/**
	 * The singleton and the statics below are assigned only inside instance().
	 */
	private static CheckoutCancellationRequestDAOSharedPreferences checkoutCancellationRequestDAO;
	private static SharedPreferences sharedPreferences;
	private static EstimatedStatsConverter estimatedStatsConverter;
	
    private CheckoutCancellationRequestDAOSharedPreferences() {
    }

    /**
     * Lazily creates the singleton on the first call and opens the preferences file then; later
     * calls return the same object.
     */
    public static CheckoutCancellationRequestDAO instance() {
    	if (checkoutCancellationRequestDAO == null) {
    		Context context = AppContext.getContext();
            checkoutCancellationRequestDAO = new CheckoutCancellationRequestDAOSharedPreferences();
            sharedPreferences = context.getSharedPreferences(CHECKOUT_CANCELLATION_REQUEST_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            estimatedStatsConverter = EstimatedStatsConverter.instance();
        }

        return checkoutCancellationRequestDAO;   		
    }
    
    /**
     * When getJSON fails and returns null, nothing is written and any earlier stored request is
     * kept.
     */
    public void save(CheckoutCancellationRequest checkoutCancellationRequest) {
    	JSONObject jsonCancellationRequest = this.getJSON(checkoutCancellationRequest);
    	if (jsonCancellationRequest == null) {
    		return;
    	}
		
		this.save(this.encryptCheckoutCancellationRequest(jsonCancellationRequest.toString()));
	}
    
	private String encryptCheckoutCancellationRequest(String checkoutCancellationRequest) {
		FraudPreventionManager fraudPreventionManager = FraudPreventionManager.instance();
		return fraudPreventionManager.encrypt(checkoutCancellationRequest);
	}
	
	/**
	 * commit writes synchronously and overwrites the previous value under the key.
	 */
	private void save(String checkoutCancellationRequest) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PERSISTENT_CHECKOUT_CANCELLATION_REQUEST_KEY, checkoutCancellationRequest);
        editor.commit();
    }	
    
	/**
	 * Null model values are dropped by JSONObject.put, so their keys are absent in the output. A
	 * NaN or infinite location number makes put throw, and the method then returns null.
	 */
	public JSONObject getJSON(CheckoutCancellationRequest checkoutCancellationRequest) {
		
		JSONObject json = new JSONObject();
		
        try {
            json.put("status", checkoutCancellationRequest.getStatusName());
            json.put("errorMessage", checkoutCancellationRequest.getErrorMessage());
        	json.put("mobileCheckoutTime", checkoutCancellationRequest.getMobileCheckoutTime());
        	json.put("checkoutQrCode", checkoutCancellationRequest.getCheckoutQrCode());
        	json.put("receiptNumber", checkoutCancellationRequest.getReceiptNumber());
        	json.put("locationAccurate", checkoutCancellationRequest.getLocationAccurate());
        	json.put("locationMobileTime", checkoutCancellationRequest.getLocationMobileTime());
        	json.put("locationTime", checkoutCancellationRequest.getLocationTime());
        	json.put("locationType", checkoutCancellationRequest.getLocationType());
        	json.put("locationX", checkoutCancellationRequest.getLocationX());
        	json.put("locationY", checkoutCancellationRequest.getLocationY());
            return json;
            
        } catch (JSONException je) {
            Log.e(TAG_LOG, je.getMessage());
            return null;
		}
	}	

    /**
     * After removal, getJSON() and get() return null until the next save.
     */
    public void remove() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(PERSISTENT_CHECKOUT_CANCELLATION_REQUEST_KEY);
        editor.commit();
    }    
	    
    /**
     * Returns null when nothing is stored or when the decrypted text is not valid JSON; the error
     * is only logged.
     */
    public JSONObject getJSON() {
        String encryptedCheckoutCancellationRequest = sharedPreferences.getString(PERSISTENT_CHECKOUT_CANCELLATION_REQUEST_KEY, null);
        if (encryptedCheckoutCancellationRequest == null)
            return null;        
    	
        JSONObject jsonCheckoutCancellationRequest = new JSONObject();
        try {
        	FraudPreventionManager fraudPreventionManager = FraudPreventionManager.instance();
            String checkoutCancellationRequestData = fraudPreventionManager.decrypt(encryptedCheckoutCancellationRequest);
            jsonCheckoutCancellationRequest = new JSONObject(checkoutCancellationRequestData);
            return jsonCheckoutCancellationRequest;
        	
        } catch (JSONException je) {
            Log.e(TAG_LOG, je.getMessage());
            return null;
		}
    }	
    
    /**
     * Returns null when nothing is stored or the stored data is unreadable.
     */
    public CheckoutCancellationRequest get() {
    	JSONObject json = getJSON();
    	if (json == null) {
    		return null;
    	}
    	
    	CheckoutCancellationRequest checkoutCancellationRequest = new CheckoutCancellationRequest();
    	
    	try {
    		// status, errorMessage, checkoutQrCode, receiptNumber and mobileCheckoutTime are read
    		// strictly. If any of them is missing or has the wrong type, the whole request is
    		// discarded and null is returned. Because getJSON omits null fields, a request saved
    		// with a null error message also comes back as null here.
    		checkoutCancellationRequest.setStatusName(json.getString("status"));
    		checkoutCancellationRequest.setErrorMessage(json.getString("errorMessage"));
    		checkoutCancellationRequest.setCheckoutQrCode(json.getString("checkoutQrCode"));
    		checkoutCancellationRequest.setReceiptNumber(json.getString("receiptNumber"));
    		checkoutCancellationRequest.setMobileCheckoutTime(json.getLong("mobileCheckoutTime"));
    		// The location fields are optional: a missing key or JSON null gives null, but a value
    		// of the wrong type still throws and discards the request.
    		checkoutCancellationRequest.setLocationAccurate(getDoubleNullSafe(json, "locationAccurate"));
    		checkoutCancellationRequest.setLocationMobileTime(getLongNullSafe(json, "locationMobileTime"));
    		checkoutCancellationRequest.setLocationTime(getLongNullSafe(json, "locationTime"));
    		checkoutCancellationRequest.setLocationType((getStringNullSafe(json, "locationType")));
    		checkoutCancellationRequest.setLocationX(getDoubleNullSafe(json, "locationX"));
    		checkoutCancellationRequest.setLocationY(getDoubleNullSafe(json, "locationY"));
    		
    	} catch (JSONException je) {
    		Log.e(TAG_LOG, je.getMessage());
    		return null;
    	}

    	return checkoutCancellationRequest;
    }    

    private JSONObject getJSONObjectNullSafe(JSONObject object, String key) throws JSONException {
    	
    	if (!object.has(key)) {
    		return null;
    	}
    	
    	if (object.isNull(key)) {	//This means we have null in JSON
    		return null;
    	} else {
    		return object.getJSONObject(key);
    	}
    }
	
    /**
     * isNull covers both a missing key and JSON null. Otherwise getDouble accepts numbers and
     * numeric strings, and throws for anything else.
     */
    private Double getDoubleNullSafe(JSONObject object, String key) throws JSONException {
    	if (object.isNull(key)) {
    		return null;
    	} else {
    		return object.getDouble(key);
    	}
    }

    /**
     * getLong truncates fractions, so 12.9 yields 12; missing or JSON null yields null.
     */
    private Long getLongNullSafe(JSONObject object, String key) throws JSONException {
    	if (object.isNull(key)) {
    		return null;
    	} else {
    		return object.getLong(key);
    	}
    }
	
    /**
     * getString turns non-string values into text, so a stored number 5 comes back as "5".
     */
    private String getStringNullSafe(JSONObject object, String key) throws JSONException {
    	if (object.isNull(key)) {
    		return null;
    	} else {
    		return object.getString(key);
    	}
    }
    
	/**
	 * Encrypts the stored string in place. It must be called only while that value is still plain
	 * JSON, since each call adds another layer that the single decrypt in getJSON() does not undo.
	 */
	public void encryptData(){
		Log.d(TAG_LOG, "Encrypting checkout cancellation request data.");
		String checkoutCancellationRequest = sharedPreferences.getString(PERSISTENT_CHECKOUT_CANCELLATION_REQUEST_KEY, null);
		if (checkoutCancellationRequest == null) {
			return;
		}
		this.save(encryptCheckoutCancellationRequest(checkoutCancellationRequest));
	}    
}
