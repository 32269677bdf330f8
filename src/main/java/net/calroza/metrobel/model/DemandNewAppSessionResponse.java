package net.calroza.metrobel.model;

/**
 * Respuesta de la petición de una nueva sesión de la aplicación: el código HTTP (0 si no hubo respuesta) y el mensaje de error, si lo hay.
 */
public class DemandNewAppSessionResponse {

    private int responseCode;

    private String message;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
