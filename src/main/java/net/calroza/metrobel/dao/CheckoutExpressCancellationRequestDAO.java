/*
 * Declares storage for one pending express checkout cancellation request: save it, render it or
 * the stored copy as JSON, read it back as a model, remove it, and re-encrypt the stored data.
 */
package net.calroza.metrobel.dao;

import net.calroza.metrobel.model.CheckoutExpressCancellationRequest;

import org.json.JSONObject;

public interface CheckoutExpressCancellationRequestDAO {
	public void save(CheckoutExpressCancellationRequest checkoutExpressCancellationRequest);
	public JSONObject getJSON(CheckoutExpressCancellationRequest checkoutExpressCancellationRequest);
	public void remove();
	public JSONObject getJSON();
	public CheckoutExpressCancellationRequest get();
	public void encryptData();
}
