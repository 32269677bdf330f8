package net.calroza.metrobel.webbridge.support.interceptors.impl;

import android.util.Base64;

import net.calroza.metrobel.webbridge.support.interceptors.AbstractParameterInterceptor;

/**
 * Almacena o elimina el mensaje informativo base64 que aparecerá mostrado si se pulsa el botón de
 * cerrar la vista. Si el parámetro se invoca sin valor, el mensaje informativo queda eliminado. Si
 * el parámetro se usa con valor, dicho valor debe ser el mensaje informativo base64.
 */
public class CloseConfirmationInterceptor extends AbstractParameterInterceptor {

    private static final String PARAM_NAME = "close_confirmation";

    public CloseConfirmationInterceptor() {
        super(PARAM_NAME);
    }

    @Override
    public void internalIntercept(String parameterValue) {
        // An empty value passes null and clears the message. A non-empty value must be valid
        // Base64, or Base64.decode throws IllegalArgumentException.
        String confirmationMessage = parameterValue.isEmpty() ? null : new String(Base64.decode(parameterValue, Base64.DEFAULT));
        webBridge.getActivity().setCloseConfirmation(confirmationMessage);
    }
}
