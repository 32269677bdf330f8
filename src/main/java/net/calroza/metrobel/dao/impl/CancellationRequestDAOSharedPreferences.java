/*
 * Keeps at most one cancellation request as an encrypted JSON string under a single key in a
 * private SharedPreferences file, so each save replaces the previous one. save flattens the model
 * into JSON with getJSON(model), encrypts the text through FraudPreventionManager and commits it.
 * get goes the other way: getJSON() reads, decrypts and parses the string, then the model is
 * rebuilt field by field, with estimated stats converted by EstimatedStatsConverter in both
 * directions. instance() must be called first, because it sets the static preferences and
 * converter that every other method uses.
 */
package net.calroza.metrobel.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.dao.CancellationRequestDAO;
import net.calroza.metrobel.data.converter.EstimatedStatsConverter;
import net.calroza.metrobel.model.CancellationRequest;
import net.calroza.metrobel.model.EstimatedStatsDto;
import net.calroza.metrobel.utils.FraudPreventionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CancellationRequestDAOSharedPreferences implements CancellationRequestDAO {
	
	private static final String TAG_LOG = CancellationRequestDAOSharedPreferences.class.getSimpleName();
	
	/**
	 * Name of the preferences file; the constant below is the only key written in it.
	 */
	private static final String CANCELLATION_REQUEST_SHARED_PREFERENCES = "CancellationRequestSharedPreferences";
	private static final String PERSISTENT_CANCELLATION_REQUEST_KEY = "cancellationRequest";	
	
	/**
	 * The singleton and the two statics below are assigned together, only inside instance().
	 */
	private static CancellationRequestDAOSharedPreferences cancellationRequestDAO;
	private static SharedPreferences sharedPreferences;
	private static EstimatedStatsConverter estimatedStatsConverter;
	
    private CancellationRequestDAOSharedPreferences() {
    }

    /**
     * Lazily creates the singleton on the first call and, at that moment, opens the preferences
     * file and fetches the converter. Later calls return the same object without touching either.
     */
    public static CancellationRequestDAO instance() {
    	if (cancellationRequestDAO == null) {
    		Context context = AppContext.getContext();
            cancellationRequestDAO = new CancellationRequestDAOSharedPreferences();
            sharedPreferences = context.getSharedPreferences(CANCELLATION_REQUEST_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            estimatedStatsConverter = EstimatedStatsConverter.instance();
        }

        return cancellationRequestDAO;   		
    }
    
    /**
     * If getJSON returns null because building the JSON failed, nothing is written and any
     * previously stored request stays in place.
     */
    public void save(CancellationRequest cancellationRequest) {
    	JSONObject jsonCancellationRequest = this.getJSON(cancellationRequest);
    	if (jsonCancellationRequest == null) {
    		return;
    	}
		
		// The plain JSON text is encrypted before it reaches storage, so the preferences file only
		// ever receives the encrypted form from this path.
		this.save(this.encryptCancellationRequest(jsonCancellationRequest.toString()));
	}
    
	private String encryptCancellationRequest(String cancellationRequest) {
		FraudPreventionManager fraudPreventionManager = FraudPreventionManager.instance();
		return fraudPreventionManager.encrypt(cancellationRequest);
	}
	
    /**
     * commit writes synchronously before returning. It overwrites whatever value was stored under
     * the key.
     */
    private void save(String cancellationRequest) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PERSISTENT_CANCELLATION_REQUEST_KEY, cancellationRequest);
        editor.commit();
    }	
    
	/**
	 * Builds a flat JSON object whose keys must match the ones get() reads back. JSONObject.put
	 * with a null value stores nothing, so null model fields are simply absent, and get() treats a
	 * missing key as null for its optional fields. put throws JSONException for NaN or infinite
	 * numbers, for example a NaN locationX, and then the whole method returns null.
	 */
	public JSONObject getJSON(CancellationRequest cancellationRequest) {
		
		JSONObject json = new JSONObject();
		
        try {
            
            json.put("idPass", cancellationRequest.getIdPass());
            json.put("idAdvertisement", cancellationRequest.getIdAdvertisement());
            json.put("mobileCancellationTime", cancellationRequest.getMobileCancellationTime());
            json.put("qrCode", cancellationRequest.getQrCode());
            json.put("transactionId", cancellationRequest.getTransactionId());
            // The status is stored by name under the key "status", which get() passes back to
            // setStatusName.
            json.put("status", cancellationRequest.getStatusName());
            json.put("errorMessage", cancellationRequest.getErrorMessage());
            json.put("degradedConnectionMode", cancellationRequest.isDegradedConnectionMode());
            json.put("syncPersonalDataElapsedTime", cancellationRequest.getSyncPersonalDataElapsedTime());
            json.put("locationAccurate", cancellationRequest.getLocationAccurate());
            json.put("locationMobileTime", cancellationRequest.getLocationMobileTime());
            json.put("locationTime", cancellationRequest.getLocationTime());
            json.put("locationType", cancellationRequest.getLocationType());
            json.put("locationX", cancellationRequest.getLocationX());
            json.put("locationY", cancellationRequest.getLocationY());
            json.put("line", cancellationRequest.getLine());
            json.put("direction", cancellationRequest.getDirection());
            json.put("originStop", cancellationRequest.getOriginStop());
            json.put("destinationStop", cancellationRequest.getDestinationStop());
            json.put("appliedPrice", cancellationRequest.getAppliedPrice());
            
            // Stats are nested as a JSON object that get() reads back through
            // getJSONObjectNullSafe and the same converter.
            EstimatedStatsDto estimatedStats = cancellationRequest.getEstimatedStats();
            if (estimatedStats != null) {
            		try {
                    json.put("estimatedStats", estimatedStatsConverter.convertToJSON(estimatedStats));
    				} catch (JSONException je) {
    					// Stats that fail to convert are left out
    				}	
            }
            
            json.put("tadName", cancellationRequest.getTadName());
            json.put("tadNif", cancellationRequest.getTadNif());
            json.put("tadPhone", cancellationRequest.getTadPhone());
            json.put("tadLicense", cancellationRequest.getTadLicense());
            json.put("tadZone", cancellationRequest.getTadZone());
            json.put("tadTerminalDate", cancellationRequest.getTadTerminalDate());
            json.put("tadLocationX", cancellationRequest.getTadLocationX());
            json.put("tadLocationY", cancellationRequest.getTadLocationY());
            json.put("tadBookingReference", cancellationRequest.getTadBookingReference());
            json.put("tadQrSignature", cancellationRequest.getTadQrSignature());
            
        } catch (JSONException je) {
            Log.e(TAG_LOG, je.getMessage());
            return null;
		}
        
        return json;
	}	

    /**
     * After removal, getJSON() and get() return null until the next save.
     */
    public void remove() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(PERSISTENT_CANCELLATION_REQUEST_KEY);
        editor.commit();
    }    
	    
    /**
     * Returns null when nothing is stored or when the decrypted text does not parse as JSON; the
     * parse error is only logged.
     */
    public JSONObject getJSON() {
        String encryptedCancellationRequest = sharedPreferences.getString(PERSISTENT_CANCELLATION_REQUEST_KEY, null);
        if (encryptedCancellationRequest == null)
            return null;        
    	
        try {
        	FraudPreventionManager fraudPreventionManager = FraudPreventionManager.instance();
            String cancellationRequestData = fraudPreventionManager.decrypt(encryptedCancellationRequest);
            return new JSONObject(cancellationRequestData);
        } catch (JSONException je) {
            Log.e(TAG_LOG, je.getMessage());
            return null;
		}
    }	
    
    /**
     * The fields from idPass to syncPersonalDataElapsedTime, except errorMessage, are read strictly. If any of them is
     * missing or has the wrong type, the whole request is discarded and null is returned. The
     * remaining fields may be absent.
     */
    public CancellationRequest get() {
    	// A null here covers both "nothing stored" and "stored data unreadable"; callers cannot
    	// tell the two apart.
    	JSONObject json = getJSON();
    	if (json == null) {
    		return null;
    	}
    	
    	CancellationRequest cancellationRequest = new CancellationRequest();
    	
    	try {
    		cancellationRequest.setIdPass(json.getLong("idPass"));
    		cancellationRequest.setIdAdvertisement(json.getLong("idAdvertisement"));
    		cancellationRequest.setMobileCancellationTime(json.getLong("mobileCancellationTime"));
    		cancellationRequest.setQrCode(json.getString("qrCode"));
    		cancellationRequest.setTransactionId(json.getString("transactionId"));
    		cancellationRequest.setStatusName(json.getString("status"));
    		// errorMessage is read null-safe because getJSON omits the key when the message is
    		// null, and a strict getString would then reject the whole request.
    		cancellationRequest.setErrorMessage(getStringNullSafe(json, "errorMessage"));
    		cancellationRequest.setDegradedConnectionMode(json.getBoolean("degradedConnectionMode"));	
    		cancellationRequest.setSyncPersonalDataElapsedTime(json.getLong("syncPersonalDataElapsedTime"));
    		// From here on, a missing key or JSON null yields a null field, but a present value of
    		// the wrong type still throws and discards the request.
    		cancellationRequest.setLocationAccurate(getDoubleNullSafe(json, "locationAccurate"));
    		cancellationRequest.setLocationMobileTime(getLongNullSafe(json, "locationMobileTime"));
    		cancellationRequest.setLocationTime(getLongNullSafe(json, "locationTime"));
    		cancellationRequest.setLocationType((getStringNullSafe(json, "locationType")));
    		cancellationRequest.setLocationX(getDoubleNullSafe(json, "locationX"));
    		cancellationRequest.setLocationY(getDoubleNullSafe(json, "locationY"));
    		cancellationRequest.setLine(getStringNullSafe(json, "line"));
    		// Direction is read as an Integer, unlike the other optional numbers, which are Double
    		// or Long.
    		cancellationRequest.setDirection(getIntegerNullSafe(json, "direction"));
    		cancellationRequest.setOriginStop(getStringNullSafe(json, "originStop"));
    		cancellationRequest.setDestinationStop(getStringNullSafe(json, "destinationStop"));
    		cancellationRequest.setAppliedPrice(getDoubleNullSafe(json, "appliedPrice"));
    		
    		// When the stats key is absent or null, the estimated stats are left unset on the
    		// model.
    		JSONObject jsonEstimatedStats = getJSONObjectNullSafe(json, "estimatedStats");
    		if (jsonEstimatedStats != null) {
    			EstimatedStatsDto estimatedStats = estimatedStatsConverter.convert(jsonEstimatedStats);
    			cancellationRequest.setEstimatedStats(estimatedStats);	
    		}
    		
    		// The tad fields are optional and follow the same null-safe rules as the location
    		// fields.
    		cancellationRequest.setTadName(getStringNullSafe(json, "tadName"));
    		cancellationRequest.setTadNif(getStringNullSafe(json, "tadNif"));
    		cancellationRequest.setTadPhone(getStringNullSafe(json, "tadPhone"));
    		cancellationRequest.setTadLicense(getStringNullSafe(json, "tadLicense"));
    		cancellationRequest.setTadZone(getStringNullSafe(json, "tadZone"));
    		cancellationRequest.setTadTerminalDate(getLongNullSafe(json, "tadTerminalDate"));
    		cancellationRequest.setTadLocationX(getDoubleNullSafe(json, "tadLocationX"));
    		cancellationRequest.setTadLocationY(getDoubleNullSafe(json, "tadLocationY"));
    		cancellationRequest.setTadBookingReference(getStringNullSafe(json, "tadBookingReference"));
    		cancellationRequest.setTadQrSignature(getStringNullSafe(json, "tadQrSignature"));
            
    	} catch (JSONException je) {
    		Log.e(TAG_LOG, je.getMessage());
    		return null;
    	}

    	return cancellationRequest;
    }    

    /**
     * Returns null for a missing key or an explicit JSON null; otherwise getJSONObject throws if
     * the value is not an object.
     */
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
     * isNull is true both for a missing key and for JSON null, so either case yields null.
     * Otherwise getDouble also accepts numeric strings, so "12.5" yields 12.5, and it throws for
     * anything else.
     */
    private Double getDoubleNullSafe(JSONObject object, String key) throws JSONException {
    	if (object.isNull(key)) {
    		return null;
    	} else {
    		return object.getDouble(key);
    	}
    }

    /**
     * getLong truncates fractional numbers, so 12.9 yields 12; missing or JSON null yields null.
     */
    private Long getLongNullSafe(JSONObject object, String key) throws JSONException {
    	if (object.isNull(key)) {
    		return null;
    	} else {
    		return object.getLong(key);
    	}
    }

    /**
     * getInt narrows a parsed number with intValue, so a long value beyond the int range wraps
     * rather than failing; for example, 4294967297 yields 1.
     */
    private Integer getIntegerNullSafe(JSONObject object, String key) throws JSONException {
    	if (object.isNull(key)) {
    		return null;
    	} else {
    		return object.getInt(key);
    	}
    }
	
    /**
     * getString turns non-string values into text, so a stored number 5 comes back as "5"; missing
     * or JSON null yields null.
     */
    private String getStringNullSafe(JSONObject object, String key) throws JSONException {
    	if (object.isNull(key)) {
    		return null;
    	} else {
    		return object.getString(key);
    	}
    }
    
	/**
	 * Encrypts whatever string is currently stored, in place. It must run only while the stored
	 * value is still plain JSON, because each call adds another layer that the single decrypt in
	 * getJSON() does not remove.
	 */
	public void encryptData(){
		Log.d(TAG_LOG, "Encrypting cancellation request data.");
		String cancellationRequest = sharedPreferences.getString(PERSISTENT_CANCELLATION_REQUEST_KEY, null);
		if (cancellationRequest == null) {
			return;
		}
		this.save(encryptCancellationRequest(cancellationRequest));
	}    
}
