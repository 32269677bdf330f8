package net.calroza.metrobel.model;

import android.util.Base64;

/**
 * Esta clase representa la respuesta en stream de la remota.
 */
public class HttpConnectionStreamResponse {

    // Httpcode retornado.
    private int responseCode;

    // Mensaje retornado.
    private String responseBody;

    // Contenido codificado en Base64.
    private String contentBase64;

    /**
     * Text response; contentBase64 stays null.
     */
    public HttpConnectionStreamResponse(int responseCode, String responseBody) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
    }

    /**
     * Binary response. Content is Base64-encoded without line breaks (NO_WRAP), and responseBody
     * stays null.
     */
    public HttpConnectionStreamResponse(int responseCode, byte[] content) {
        this.responseCode = responseCode;
        this.contentBase64 = Base64.encodeToString(content, Base64.NO_WRAP);
    }

    /**
     * Keeps both forms; e.g. bytes {1, 2, 3} become "AQID".
     */
    public HttpConnectionStreamResponse(int responseCode, String responseBody, byte[] content) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
        this.contentBase64 = Base64.encodeToString(content, Base64.NO_WRAP);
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

    /**
     * @return the contentBase64
     */
    public String getContentBase64() {
        return contentBase64;
    }

    /**
     * @param responseBody the responseBody to set
     */
    public void setResponseBody(String responseBody) {
        // Only mutator; responseCode and contentBase64 are fixed at construction.
        this.responseBody = responseBody;
    }
}
