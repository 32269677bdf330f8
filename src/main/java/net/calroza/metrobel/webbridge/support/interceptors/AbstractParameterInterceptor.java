/*
 * Reacts to one query parameter whose key is the bridge's intercept prefix plus a fixed name; with
 * prefix "app_" and name "allow_back" the key is "app_allow_back". shouldIntercept only checks
 * that the key exists, and intercept passes its value to internalIntercept.
 */
package net.calroza.metrobel.webbridge.support.interceptors;

import android.net.Uri;

public abstract class AbstractParameterInterceptor extends WebBridgeInterceptor {

    private final String parameterName;

    public AbstractParameterInterceptor(String parameterName) {
        this.parameterName = parameterName;
    }

    @Override
    public boolean shouldIntercept(Uri url) {
        // Reads webBridge, so setWebBridge must have run before this is called.
        return url.getQueryParameter(webBridge.getConfiguration().getInterceptPrefix() + parameterName) != null;
    }

    @Override
    public boolean intercept(Uri url) {
        internalIntercept(url.getQueryParameter(webBridge.getConfiguration().getInterceptPrefix() + parameterName));
        return preventPageLoading();
    }

    public abstract void internalIntercept(String parameterValue);

    protected boolean preventPageLoading() {
        // By default the page load is not stopped, so the navigation goes on after the value is
        // handled.
        return false;
    }
}
