/*
 * Declares the save, read, remove and re-encrypt operations for one pending checkout cancellation
 * request; the argument-less get and remove take no key, so they address a single stored request.
 */
package net.calroza.metrobel.dao;

import net.calroza.metrobel.model.CheckoutCancellationRequest;

import org.json.JSONObject;

public interface CheckoutCancellationRequestDAO {
	public void save(CheckoutCancellationRequest checkoutCancellationRequest);
	public JSONObject getJSON(CheckoutCancellationRequest checkoutCancellationRequest);
	public void remove();
	public JSONObject getJSON();
	public CheckoutCancellationRequest get();
	public void encryptData();
}
