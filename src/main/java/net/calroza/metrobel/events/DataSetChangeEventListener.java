/*
 * No-argument callback that signals a change to a data set.
 */
package net.calroza.metrobel.events;

public interface DataSetChangeEventListener extends EventListener {

	public static final String EVENT = "DataSetChangeEvent";

	public void onDataSetChange();
	
}
