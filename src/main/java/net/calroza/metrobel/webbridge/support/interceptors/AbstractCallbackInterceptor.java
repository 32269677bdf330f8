/*
 * Defines a base interceptor for one callback address and pulls a fixed set of query values out of
 * it. shouldIntercept claims any URL whose full text contains the callback address. intercept then
 * builds a map of only the listed, non-empty parameters and hands it to the subclass's callback.
 * It returns preventPageLoading(), which is true unless a subclass overrides it.
 */
package net.calroza.metrobel.webbridge.support.interceptors;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class AbstractCallbackInterceptor extends WebBridgeInterceptor {

    private final String callbackUrl;
    private final List<String> callbackParameters;

    protected AbstractCallbackInterceptor(String callbackUrl, String... callbackParameters) {
        this.callbackUrl = callbackUrl;
        // Fixed-size list backed by the varargs array; it is only read, through contains.
        this.callbackParameters = Arrays.asList(callbackParameters);
    }

    @Override
    public boolean shouldIntercept(Uri url) {
        // Substring match over the whole URL text, so the address may appear anywhere, including
        // inside a query value; a null url throws NullPointerException.
        return Objects.requireNonNull(url).toString().contains(callbackUrl);
    }

    @Override
    public boolean intercept(Uri url) {
        Map<String, String> callbackParametersMap = new HashMap<>();
        for(String parameterName : url.getQueryParameterNames()) {
            if(!callbackParameters.contains(parameterName)) {
                continue;
            }

            String value = url.getQueryParameter(parameterName);
            if(value != null && !value.isEmpty()) {
                callbackParametersMap.put(parameterName, value);
            }
        }

        callback(callbackParametersMap);

        return preventPageLoading();
    }

    protected boolean preventPageLoading() {
        return true;
    }

    protected abstract void callback(Map<String, String> parameters);
}
