/*
 * Is the common base for all interceptors: a test on a URL, an action on it, and the bridge that
 * is injected through setWebBridge before either is used.
 */
package net.calroza.metrobel.webbridge.support.interceptors;

import android.net.Uri;

import net.calroza.metrobel.webbridge.support.WebBridge;

public abstract class WebBridgeInterceptor {

    /**
     * Literal the subclasses compare query values against; matching is exact and case-sensitive.
     */
    protected static final String TRUE = "true";
    protected static final String FALSE = "false";

    protected WebBridge webBridge;

    public void setWebBridge(WebBridge webBridge) {
        this.webBridge = webBridge;
    }

    public abstract boolean shouldIntercept(Uri url);

    public abstract boolean intercept(Uri url);
}
