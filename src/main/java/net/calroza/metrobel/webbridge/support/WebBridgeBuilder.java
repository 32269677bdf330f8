/*
 * Builds a WebBridge through chained calls that each write into one WebBridgeConfiguration created
 * with the builder, then validates that configuration and hands it to a new bridge. Call order
 * matters: allowBaseUrls or allowAllUrls has to come before initializationUrl, and build checks
 * the required prefixes and URL. The builder keeps its configuration after build, so building
 * twice yields bridges that share the same configuration, with the interceptors bound to the last
 * one.
 */
package net.calroza.metrobel.webbridge.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calroza.metrobel.webbridge.support.interceptors.WebBridgeInterceptor;

public class WebBridgeBuilder {


    public static WebBridgeBuilder newInstance() {
        return new WebBridgeBuilder();
    }

    public WebBridgeBuilder setTitle(final String value) {
        configuration.setTitle(value);
        return this;
    }

    /**
     * An empty list means no restriction, since WebBridge only blocks navigation when the list has
     * entries. It also discards any base URLs added earlier.
     */
    public WebBridgeBuilder allowAllUrls() {
        configuration.setAllowedBaseUrls(new ArrayList<String>());
        return this;
    }

    /**
     * Creates the list on first use and then appends to it, so repeated calls accumulate and
     * duplicate entries are kept.
     */
    public WebBridgeBuilder allowBaseUrls(final String...urls) {
        if (configuration.getAllowedBaseUrls() == null) {
            configuration.setAllowedBaseUrls(new ArrayList<String>());
        }
        for (final String url : urls) {
            configuration.getAllowedBaseUrls().add(url);
        }
        return this;
    }

    public WebBridgeBuilder initializationUrl(final String value) {
        // Null here means neither allow method has run yet.
        if (configuration.getAllowedBaseUrls() == null) {
            throw new IllegalArgumentException("Debe especificar primero las URL base permitidas. Use .allowBaseUrls(String...) o allowAllUrls()");
        }
        configuration.setInitializationUrl(value);
        return this;
    }

    public WebBridgeBuilder initializationParamPrefix(final String value) {
        configuration.setInitializationParametersPrefix(value);
        return this;
    }

    public WebBridgeBuilder interceptPrefix(final String value) {
        configuration.setInterceptPrefix(value);
        return this;
    }

    public WebBridgeBuilder addInitializationParameter(final String key, final String value) {
        configuration.getInitializationParameters().put(key, value);
        return this;
    }

    /**
     * Replaces the map by reference, so later addInitializationParameter calls write into the
     * caller's map. A null map would make those calls throw.
     */
    public WebBridgeBuilder setInitializationParameters(final HashMap<String, String> value) {
        configuration.setInitializationParameters(value);
        return this;
    }

    public WebBridgeBuilder addInitializationHeader(final String key, final String value) {
        configuration.getInitializationHeaders().put(key, value);
        return this;
    }

    public WebBridgeBuilder setInitializationHeaders(final Map<String, String> value) {
        configuration.setInitializationHeaders(value);
        return this;
    }

    public WebBridgeBuilder registerInterceptor(final WebBridgeInterceptor interceptor) {
        configuration.getInterceptors().add(interceptor);
        return this;
    }

    public WebBridgeBuilder registerInterceptors(final WebBridgeInterceptor...interceptors) {
        for (final WebBridgeInterceptor interceptor : interceptors) {
            registerInterceptor(interceptor);
        }
        return this;
    }

    public WebBridgeBuilder setInterceptors(final List<WebBridgeInterceptor> interceptors) {
        configuration.setInterceptors(interceptors);
        return this;
    }

    public WebBridgeBuilder allowJavaScript() {
        configuration.setAllowJavaScript(true);
        return this;
    }

    /**
     * Validation runs first, so an incomplete configuration throws IllegalArgumentException before
     * any bridge exists. newInstance then links each registered interceptor to the new bridge.
     */
    public WebBridge build() {
        configuration.validate();
        return WebBridge.newInstance(configuration);
    }


    private WebBridgeConfiguration configuration;
    {
        configuration = new WebBridgeConfiguration();
    }

}
