package net.calroza.metrobel.webbridge.support.interceptors.impl;

import java.util.Objects;

import net.calroza.metrobel.webbridge.support.interceptors.AbstractParameterInterceptor;

/**
 * La navegación hacia atrás queda habilitada solo si el valor del parámetro es "true".
 */
public class AllowBackInterceptor extends AbstractParameterInterceptor {

    private static final String PARAM_NAME = "allow_back";

    public AllowBackInterceptor() {
        super(PARAM_NAME);
    }

    @Override
    public void internalIntercept(String parameterValue) {
        // The comparison is exact and case-sensitive. "TRUE", "1" or an empty value all disable
        // back navigation.
        boolean allowBack = Objects.requireNonNull(parameterValue).equals(TRUE);
        webBridge.getActivity().allowBack(allowBack);
    }
}
