/*
 * Is the ratings process. Besides the shared code and title, it adds one initialization parameter
 * that names the booking being rated. The caller supplies both the parameter's name and its value.
 */
package net.calroza.metrobel.webbridge.tad;

import net.calroza.metrobel.webbridge.support.WebBridgeBuilder;

public class RatingTadProcess extends TadProcess {

    private static final String PROCESS_NAME = "valoraciones";
    private static final String PROCESS_TITLE_BAR = "Valoraciones";

    private final String tadBookingIdParam;
    private final String tadBookingId;

    public RatingTadProcess(String tadBookingIdParam, String tadBookingId) {
        super(PROCESS_NAME, PROCESS_TITLE_BAR);

        this.tadBookingIdParam = tadBookingIdParam;
        this.tadBookingId = tadBookingId;
    }

    @Override
    public void handleAdditionalWebBridgeConfiguration(WebBridgeBuilder builder) {
        // Runs from TadWebBridge.newInstance after the standard process, version and lang
        // parameters are added.
        builder.addInitializationParameter(
                tadBookingIdParam,
                tadBookingId
        );
    }
}
