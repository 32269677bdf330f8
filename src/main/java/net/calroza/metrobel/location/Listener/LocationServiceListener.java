/*
 * Reports how a location run ended: it timed out or it reached the accuracy.
 */
package net.calroza.metrobel.location.Listener;

public interface LocationServiceListener {
	
	public void timeout();
	public void accurate();
}
