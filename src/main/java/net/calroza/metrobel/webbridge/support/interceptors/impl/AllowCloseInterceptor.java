package net.calroza.metrobel.webbridge.support.interceptors.impl;

import java.util.Objects;

import net.calroza.metrobel.webbridge.support.interceptors.AbstractParameterInterceptor;

/**
 * La funcionalidad de cerrar la actividad queda habilitada solo si el valor del parámetro es "true".
 */
public class AllowCloseInterceptor extends AbstractParameterInterceptor {

    private static final String PARAM_NAME = "allow_close";

    public AllowCloseInterceptor() {
        super(PARAM_NAME);
    }

    @Override
    public void internalIntercept(String parameterValue) {
        // Only the exact lowercase string "true" enables closing. Any other value, including an
        // empty one, disables it.
        boolean closeAllowed = Objects.requireNonNull(parameterValue).equals(TRUE);
        webBridge.getActivity().allowClose(closeAllowed);
    }
}
