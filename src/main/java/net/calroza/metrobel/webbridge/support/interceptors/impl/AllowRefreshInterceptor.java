package net.calroza.metrobel.webbridge.support.interceptors.impl;

import java.util.Objects;

import net.calroza.metrobel.webbridge.support.interceptors.AbstractParameterInterceptor;

/**
 * El botón de recargar la vista queda habilitado solo si el valor del parámetro es "true".
 */
public class AllowRefreshInterceptor extends AbstractParameterInterceptor {

    private static final String PARAM_NAME = "allow_refresh";

    public AllowRefreshInterceptor() {
        super(PARAM_NAME);
    }

    @Override
    public void internalIntercept(String parameterValue) {
        // Only the exact lowercase string "true" enables refresh. Any other value, including an
        // empty one, disables it.
        boolean allowRefresh = Objects.requireNonNull(parameterValue).equals(TRUE);
        webBridge.getActivity().allowRefresh(allowRefresh);
    }
}
