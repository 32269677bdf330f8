/*
 * No-argument callback that asks listeners to show a location message.
 */
package net.calroza.metrobel.events;

public interface LocationShowMessageEventListener extends EventListener {

	public static final String EVENT = "LocationShowMessageEvent";

	public void onLocationShowMessage();

}
