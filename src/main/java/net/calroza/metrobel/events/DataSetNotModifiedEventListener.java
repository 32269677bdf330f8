/*
 * No-argument callback that signals a data set was not modified.
 */
package net.calroza.metrobel.events;

public interface DataSetNotModifiedEventListener extends EventListener {

	public static final String EVENT = "DataSetNotModifiedEvent";

	public void onDataSetNotModified();
	
}
