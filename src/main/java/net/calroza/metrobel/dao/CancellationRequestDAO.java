/*
 * Declares storage for one pending cancellation request: save it, read it back as JSON or as a
 * model, remove it, and re-encrypt the stored data.
 */
package net.calroza.metrobel.dao;

import net.calroza.metrobel.model.CancellationRequest;

import org.json.JSONObject;

public interface CancellationRequestDAO {
	public void save(CancellationRequest cancellationRequest);
	public JSONObject getJSON(CancellationRequest cancellationRequest);
	public void remove();
	public JSONObject getJSON();
	public CancellationRequest get();
	public void encryptData();
}
