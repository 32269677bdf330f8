package net.calroza.metrobel.webbridge.support.interceptors.impl;

import java.util.Objects;

import net.calroza.metrobel.webbridge.support.interceptors.AbstractParameterInterceptor;

/**
 * La navegación hacia adelante queda habilitada solo si el valor del parámetro es "true".
 */
public class AllowForwardInterceptor extends AbstractParameterInterceptor {

    private static final String PARAM_NAME = "allow_forward";

    public AllowForwardInterceptor() {
        super(PARAM_NAME);
    }

    @Override
    public void internalIntercept(String parameterValue) {
        // The comparison is exact and case-sensitive. "TRUE", "1" or an empty value all disable
        // forward navigation.
        boolean allowForward = Objects.requireNonNull(parameterValue).equals(TRUE);
        webBridge.getActivity().allowForward(allowForward);
    }
}
