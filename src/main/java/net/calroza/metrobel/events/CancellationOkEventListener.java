/*
 * No-argument callback that signals a successful cancellation, keyed by EVENT.
 */
package net.calroza.metrobel.events;

public interface CancellationOkEventListener extends EventListener {

	public static final String EVENT = "CancellationOkEvent";

	public void onCancellationOk();

}
