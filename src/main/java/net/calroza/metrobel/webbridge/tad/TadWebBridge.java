/*
 * Builds the WebBridge for a web process. It sets the allowed base URL, the login address (base
 * plus "/tenmasmovil"), and the prefixes for sent and intercepted parameters. It adds the process
 * code, version and language as initialization parameters, plus a bearer Authorization header. It
 * registers the UI-flag, close-confirmation, external-link and callback interceptors and enables
 * JavaScript. The process then adds its own settings before build.
 */
package net.calroza.metrobel.webbridge.tad;

import net.calroza.metrobel.webbridge.support.WebBridge;
import net.calroza.metrobel.webbridge.support.WebBridgeBuilder;
import net.calroza.metrobel.webbridge.support.interceptors.impl.AllowBackInterceptor;
import net.calroza.metrobel.webbridge.support.interceptors.impl.AllowCloseInterceptor;
import net.calroza.metrobel.webbridge.support.interceptors.impl.AllowForwardInterceptor;
import net.calroza.metrobel.webbridge.support.interceptors.impl.AllowRefreshInterceptor;
import net.calroza.metrobel.webbridge.support.interceptors.impl.CloseConfirmationInterceptor;
import net.calroza.metrobel.webbridge.support.interceptors.impl.ExternalLinkInterceptor;

public class TadWebBridge {

    private static final String TAD_LOGIN_URL = "/tenmasmovil";
    private static final String TAD_PREFIX = "tad_";
    private static final String APP_PREFIX = "app_";
    /**
     * Sent as the text "1" in the version parameter.
     */
    private static final Integer VERSION = 1;

    private static final String PARAM_PROCESS = "process";
    private static final String PARAM_VERSION = "version";
    private static final String PARAM_LANG = "lang";

    private static final String HEADER_AUTHORIZATION = "Authorization";
    /**
     * With authToken "abc" the header value is "Bearer abc".
     */
    private static final String BEARER_TOKEN = "Bearer %s";

    public static WebBridge newInstance(String baseUrl, TadProcess process, String lang, String authToken) {
        // Interceptors match query keys that start with "app_", such as "app_external_link". The
        // authToken goes only in the header "Bearer <authToken>", never in the address.
        WebBridgeBuilder webBridgeBuilder = WebBridgeBuilder.newInstance()
                .allowBaseUrls(baseUrl)
                .initializationUrl(baseUrl + TAD_LOGIN_URL)
                .initializationParamPrefix(TAD_PREFIX)
                .interceptPrefix(APP_PREFIX)
                .addInitializationParameter(PARAM_PROCESS, process.getCode())
                .addInitializationParameter(PARAM_VERSION, VERSION.toString())
                .addInitializationParameter(PARAM_LANG, lang)
                .addInitializationHeader(HEADER_AUTHORIZATION, String.format(BEARER_TOKEN, authToken))
                .registerInterceptors(
                        new AllowBackInterceptor(),
                        new AllowForwardInterceptor(),
                        new AllowRefreshInterceptor(),
                        new AllowCloseInterceptor(),
                        new CloseConfirmationInterceptor(),
                        new ExternalLinkInterceptor(),
                        new TadCallbackInterceptor()
                )
                .setTitle(process.getActionBarTitle())
                .allowJavaScript();

        // Runs after the shared settings so that a process can add to them, as RatingTadProcess
        // does.
        process.handleAdditionalWebBridgeConfiguration(webBridgeBuilder);

        return webBridgeBuilder.build();
    }
}
