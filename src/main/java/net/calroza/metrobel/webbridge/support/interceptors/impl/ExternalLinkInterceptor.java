package net.calroza.metrobel.webbridge.support.interceptors.impl;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import net.calroza.metrobel.webbridge.support.interceptors.AbstractParameterInterceptor;

/**
 * Abre como enlace externo la URL http/https recibida en base64
 */
public class ExternalLinkInterceptor extends AbstractParameterInterceptor {

    private static final String TAG_LOG = "ExternalLinkInterceptor";
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";
    private static final String PARAM_NAME = "external_link";

    public ExternalLinkInterceptor() {
        super(PARAM_NAME);
    }

    @Override
    public void internalIntercept(String parameterValue) {
        if(parameterValue.isEmpty()) {
            return;
        }

        // Bytes become text with the platform default charset; malformed Base64 makes
        // Base64.decode throw IllegalArgumentException.
        String externalLink = new String(Base64.decode(parameterValue, Base64.DEFAULT));
        if(!externalLink.startsWith(HTTP) && !externalLink.startsWith(HTTPS)) {
            Log.w(TAG_LOG, "The url intercepted via parameter [external_link] does not start with http nor https");
            return;
        }
        Uri externalLinkUri = Uri.parse(externalLink);
        webBridge.getActivity().openExternalLink(externalLinkUri);
    }
}
