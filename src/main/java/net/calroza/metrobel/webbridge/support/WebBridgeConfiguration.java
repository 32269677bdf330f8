/*
 * Holds the settings a WebBridge reads while running: allowed base URLs, the start URL with its
 * query parameters and headers, the two prefixes, the interceptors and the JavaScript flag. The
 * builder fills it through the setters and through the live collections the getters return, then
 * calls validate. WebBridge.newInstance calls postConstruct once the bridge exists. Setters store
 * the given references without copying, so later outside changes to a passed list or map show up
 * here.
 */
package net.calroza.metrobel.webbridge.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calroza.metrobel.utils.ObjectUtils;
import net.calroza.metrobel.webbridge.support.interceptors.WebBridgeInterceptor;

public class WebBridgeConfiguration {

    /**
     * Null means neither allow choice was made, which the builder's initializationUrl rejects. The
     * bridge compares each URL to these entries with startsWith, so any entry that begins the URL
     * lets it through.
     */
    private List<String> allowedBaseUrls = null;            // [] no requerido, una lista vacía permite todas las rutas. Sino se restringen estas.
    private String initializationUrl;                       // [M] requerido, URL de inicialización.
    private String title;                                   // [] no requerido.
    /**
     * Prepended to every key when the bridge appends initialization parameters; for prefix p_ and
     * the pair a=1, the start URL gains &p_a=1.
     */
    private String initializationParametersPrefix;          // [M] requerido.
    private String interceptPrefix;                         // [M] requerido.
    private Map<String, String> initializationParameters = new HashMap<>();
    private Map<String, String> initializationHeaders = new HashMap<>();
    private List<WebBridgeInterceptor> interceptors = new ArrayList<>();
    private boolean allowJavaScript = false;

    public List<String> getAllowedBaseUrls() {
        return allowedBaseUrls;
    }

    public void setAllowedBaseUrls(List<String> allowedBaseUrls) {
        this.allowedBaseUrls = allowedBaseUrls;
    }

    public String getInitializationUrl() {
        return initializationUrl;
    }

    public void setInitializationUrl(String initializationUrl) {
        this.initializationUrl = initializationUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInitializationParametersPrefix() {
        return initializationParametersPrefix;
    }

    public void setInitializationParametersPrefix(String initializationParametersPrefix) {
        this.initializationParametersPrefix = initializationParametersPrefix;
    }

    public String getInterceptPrefix() {
        return interceptPrefix;
    }

    public void setInterceptPrefix(String interceptPrefix) {
        this.interceptPrefix = interceptPrefix;
    }

    public Map<String, String> getInitializationParameters() {
        return initializationParameters;
    }

    public void setInitializationParameters(Map<String, String> initializationParameters) {
        this.initializationParameters = initializationParameters;
    }

    public Map<String, String> getInitializationHeaders() {
        return initializationHeaders;
    }

    public void setInitializationHeaders(Map<String, String> initializationHeaders) {
        this.initializationHeaders = initializationHeaders;
    }

    public List<WebBridgeInterceptor> getInterceptors() {
        return interceptors;
    }

    public void setInterceptors(List<WebBridgeInterceptor> interceptors) {
        this.interceptors = interceptors;
    }

    public boolean isAllowJavaScript() {
        return allowJavaScript;
    }

    public void setAllowJavaScript(boolean allowJavaScript) {
        this.allowJavaScript = allowJavaScript;
    }

    /**
     * Throws IllegalArgumentException when any of the three required strings is reported missing,
     * or when the parameter prefix equals the intercept prefix. The allowed URL list and the title
     * are not checked here.
     */
    public void validate() {
        if (ObjectUtils.anyNullOrEmpty(initializationUrl, initializationParametersPrefix, interceptPrefix)) {
            throw new IllegalArgumentException("No se ha especificado alguno de los parámetros obligatorios: [targetUrl, targetInterceptionPrefix, appInterceptionPrefix]");
        }
        if (initializationParametersPrefix.equals(interceptPrefix)) {
            throw new IllegalArgumentException("Los prefijos [targetInterceptionPrefix, appInterceptionPrefix] no pueden ser iguales");
        }
    }

    /**
     * Gives every interceptor a back-reference to the bridge, so it must run after the bridge is
     * constructed. Interceptors added after this call are not linked.
     */
    public void postConstruct(final WebBridge webBridge) {
        for (final WebBridgeInterceptor interceptor : interceptors) {
            interceptor.setWebBridge(webBridge);
        }
    }

}
