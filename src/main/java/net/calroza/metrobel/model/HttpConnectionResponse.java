package net.calroza.metrobel.model;

/**
 * Esta clase representa la respuesta de la remota.
 */
public class HttpConnectionResponse {

    // Httpcode retornado.
    private int responseCode;

    // Mensaje retornado.
    private String responseBody;

    public HttpConnectionResponse(int responseCode, String responseBody) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
    }

    /**
     * @return the responseCode
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * @return the responseBody
     */
    public String getResponseBody() {
        return responseBody;
    }
}
