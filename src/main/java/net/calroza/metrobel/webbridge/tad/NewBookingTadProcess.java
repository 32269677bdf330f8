/*
 * Is the booking-creation process: code "crear_reserva", title "Crear reserva", and no settings
 * beyond the shared ones from TadWebBridge.
 */
package net.calroza.metrobel.webbridge.tad;

import net.calroza.metrobel.webbridge.support.WebBridgeBuilder;

public class NewBookingTadProcess extends TadProcess {

    private static final String PROCESS_NAME = "crear_reserva";
    private static final String PROCESS_TITLE_BAR = "Crear reserva";

    public NewBookingTadProcess() {
        super(PROCESS_NAME, PROCESS_TITLE_BAR);
    }

    /**
     * Empty body, so the builder keeps only what TadWebBridge set.
     */
    @Override
    public void handleAdditionalWebBridgeConfiguration(WebBridgeBuilder builder) {
        // Nothing to do
    }
}
