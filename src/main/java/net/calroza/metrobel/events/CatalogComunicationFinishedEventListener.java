/*
 * No-argument listener callback marking that catalog communication has finished, keyed by EVENT.
 */
package net.calroza.metrobel.events;

public interface CatalogComunicationFinishedEventListener extends EventListener {

	public static final String EVENT = "CatalogComunicationFinishedEvent";

	public void onCatalogComunicationFinished();

}
