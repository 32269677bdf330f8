/*
 * Sends Basic-authenticated HTTP requests through HttpURLConnection and turns every exception into
 * a response object holding a status code and a body string, so none of the public request methods
 * throw. httpPost writes a JSON body and reads back text, httpGet reads text, and httpGetStream
 * reads raw bytes and passes a caller-supplied timestamp through. For all three, a 200 body comes
 * from the input stream, a 304 gets no body read, and any other status reads the error stream.
 * Each request first sets the JVM-wide keep-alive property to false and disconnects in a finally
 * block. The JSON helpers parse a body string and read one key.
 */
package net.calroza.metrobel.utils;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Scanner;

import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.model.HttpConnectionStreamResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnectionUtils {

    /**
     * Zero is not a valid HTTP status, so it marks a response built from a caught exception rather
     * than a server reply.
     */
    private static final int EXCEPTION_ERROR_RESPONSE_CODE = 0;

    /**
     * The result code is the server's status, or 0 when the request failed before a status
     * arrived; the body is the server text or a failure label such as "Timeout" or "Offline".
     */
    public static HttpConnectionResponse httpPost(JSONObject jsonObject, String url, String username, String password, int conTimeOut) {
        // Disable persistent connections.
        System.setProperty("http.keepAlive", "false");

        HttpURLConnection conn = null;
        // Overwritten only once getResponseCode returns, so a timeout while reading the body still
        // reports the real status, while one during connecting reports 0.
        int responseCode = EXCEPTION_ERROR_RESPONSE_CODE;

        HttpConnectionResponse response;
        try {
            URL httpURL = new URL(url);

            conn = (HttpURLConnection) httpURL.openConnection();

            // Example: username "a" and password "b" give "a:b", encoded as "YTpi", so the header
            // is "Basic YTpi"; NO_WRAP keeps a trailing newline out of the header value.
            String auth = username + ":" + password;
            String encodedAuth = Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP);
            conn.setRequestProperty("Authorization", "Basic " + encodedAuth);
            conn.setRequestProperty("Content-Type", "application/json");
            // The same millisecond value limits connecting and each read; 0 means wait
            // indefinitely.
            conn.setConnectTimeout(conTimeOut);
            conn.setReadTimeout(conTimeOut);
            conn.setDoOutput(true);
            // A chunk length of 0 asks for the default chunk size, so the body streams without a
            // Content-Length header.
            conn.setChunkedStreamingMode(0);

            // Write json object to output stream
            OutputStream os = new BufferedOutputStream(conn.getOutputStream());
            os.write(jsonObject.toString().getBytes("UTF-8"));
            os.flush();
            // The body must be complete before getResponseCode, which sends the request and blocks
            // for the status line.
            os.close();

            responseCode = conn.getResponseCode();
            String responseBody = "";

            // A 304 leaves the body as the empty string.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                responseBody = getSuccessResponseBody(conn);
            } else if (responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                responseBody = getErrorResponseBody(conn);
            }

            response = new HttpConnectionResponse(responseCode, responseBody);

        } catch (SocketTimeoutException e) {
            // These subclasses of IOException must be caught before the IOException branch, which
            // would otherwise take them and report code 0 with a generic label.
            response = new HttpConnectionResponse(responseCode, "Timeout");
        } catch (UnknownHostException e) {
            // Host name could not be resolved, treated as having no connection.
            response = new HttpConnectionResponse(responseCode, "Offline");
        } catch (SocketException e) {
            response = new HttpConnectionResponse(responseCode, "Offline");
        } catch (MalformedURLException e) {
            // Thrown by the URL constructor before any connection exists, so the code is fixed at
            // 0.
            response = new HttpConnectionResponse(EXCEPTION_ERROR_RESPONSE_CODE, "MalformedURLException");
        } catch (UnsupportedEncodingException e){
            response = new HttpConnectionResponse(EXCEPTION_ERROR_RESPONSE_CODE, "UnsupportedEncodingException");
        } catch (IOException e) {
            response = new HttpConnectionResponse(EXCEPTION_ERROR_RESPONSE_CODE, "IOException");
        } catch (Exception e) {
            response = new HttpConnectionResponse(EXCEPTION_ERROR_RESPONSE_CODE, "Exception");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return response;
    }

    /**
     * Same flow as httpPost minus the request body and Content-Type; without setDoOutput the
     * method stays GET.
     */
    public static HttpConnectionResponse httpGet(String url, String username, String password, int conTimeOut) {
        // Disable persistent connections.
        System.setProperty("http.keepAlive", "false");

        HttpURLConnection conn = null;
        int responseCode = EXCEPTION_ERROR_RESPONSE_CODE;

        HttpConnectionResponse response;
        try {
            URL httpURL = new URL(url);

            conn = (HttpURLConnection) httpURL.openConnection();

            String auth = username + ":" + password;
            String encodedAuth = Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP);
            conn.setRequestProperty("Authorization", "Basic " + encodedAuth);
            conn.setConnectTimeout(conTimeOut);
            conn.setReadTimeout(conTimeOut);

            responseCode = conn.getResponseCode();
            String responseBody = "";

            if (responseCode == HttpURLConnection.HTTP_OK) {
                responseBody = getSuccessResponseBody(conn);
            } else if (responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                responseBody = getErrorResponseBody(conn);
            }

            response = new HttpConnectionResponse(responseCode, responseBody);

        } catch (SocketTimeoutException e) {
            response = new HttpConnectionResponse(responseCode, "Timeout");
        } catch (UnknownHostException e) {
            // Host name could not be resolved, treated as having no connection.
            response = new HttpConnectionResponse(responseCode, "Offline");
        } catch (SocketException e) {
            response = new HttpConnectionResponse(responseCode, "Offline");
        } catch (MalformedURLException e) {
            response = new HttpConnectionResponse(EXCEPTION_ERROR_RESPONSE_CODE, "MalformedURLException");
        } catch (UnsupportedEncodingException e){
            response = new HttpConnectionResponse(EXCEPTION_ERROR_RESPONSE_CODE, "UnsupportedEncodingException");
        } catch (IOException e) {
            response = new HttpConnectionResponse(EXCEPTION_ERROR_RESPONSE_CODE, "IOException");
        } catch (Exception e) {
            response = new HttpConnectionResponse(EXCEPTION_ERROR_RESPONSE_CODE, "Exception");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return response;
    }

    /**
     * The two-argument response constructor carries myTimestamp on a 304 but the error body or a
     * failure label in every other case, so callers must tell them apart by the response code.
     */
    public static HttpConnectionStreamResponse httpGetStream(String url, String username, String password, int conTimeOut, String myTimestamp) {
        // Disable persistent connections.
        System.setProperty("http.keepAlive", "false");

        HttpURLConnection conn = null;
        int responseCode = EXCEPTION_ERROR_RESPONSE_CODE;

        HttpConnectionStreamResponse response;
        try {
            URL httpURL = new URL(url);
            conn = (HttpURLConnection) httpURL.openConnection();
            // Both credential arguments are encoded here as user:password.
            String auth = username + ":" + password;
            String encodedAuth = Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP);
            conn.setRequestProperty("Authorization", "Basic " + encodedAuth);
            conn.setConnectTimeout(conTimeOut);
            conn.setReadTimeout(conTimeOut);

            responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                response = new HttpConnectionStreamResponse(responseCode, myTimestamp);
            } else if (responseCode == HttpURLConnection.HTTP_OK) {
                // readBytes closes the input stream once the whole body is in memory.
                byte[] bytes = readBytes(conn.getInputStream());
                response = new HttpConnectionStreamResponse(responseCode, myTimestamp, bytes);
            } else {
                // A non-200, non-304 status gives no bytes, only the error text, which is empty
                // when the server sent none.
                String errorBody = getErrorResponseBody(conn);
                response = new HttpConnectionStreamResponse(responseCode, errorBody);
            }
        } catch (SocketTimeoutException e) {
            response = new HttpConnectionStreamResponse(responseCode, "Timeout");
        } catch (UnknownHostException e) {
            // Host name could not be resolved, treated as having no connection.
            response = new HttpConnectionStreamResponse(responseCode, "Offline");
        } catch (SocketException e) {
            response = new HttpConnectionStreamResponse(responseCode, "Offline");
        } catch (MalformedURLException e) {
            response = new HttpConnectionStreamResponse(EXCEPTION_ERROR_RESPONSE_CODE, "MalformedURLException");
        } catch (UnsupportedEncodingException e){
            response = new HttpConnectionStreamResponse(EXCEPTION_ERROR_RESPONSE_CODE, "UnsupportedEncodingException");
        } catch (IOException e) {
            response = new HttpConnectionStreamResponse(EXCEPTION_ERROR_RESPONSE_CODE, "IOException");
        } catch (Exception e) {
            response = new HttpConnectionStreamResponse(EXCEPTION_ERROR_RESPONSE_CODE, "Exception");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return response;
    }

    /**
     * Copies the stream in reads of up to 256 bytes until read returns -1; a 600-byte body might
     * arrive as 256, 256 and 88. The whole body is held in memory, and the stream is closed at the
     * end.
     */
    private static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 256;
        byte[] buffer = new byte[bufferSize];

        int len;

        while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        byteBuffer.flush();
        byte[] bytes = byteBuffer.toByteArray();
        byteBuffer.close();
        inputStream.close();

        return bytes;
    }

    /**
     * Each helper parses the string again and throws JSONException if it is not a JSON object or
     * the key is absent.
     */
    public static String getSuccessMessage(String result) throws JSONException {
        JSONObject jObject = new JSONObject(result);
        return jObject.getString("successMessage");
    }

    public static String getErrorMessage(String result) throws JSONException {
        JSONObject jObject = new JSONObject(result);
        return jObject.getString("errorMessage");
    }

    /**
     * org.json also accepts the strings "true" and "false" here, ignoring case.
     */
    public static boolean getBoolean(String result, String key) throws JSONException {
        JSONObject jObject = new JSONObject(result);
        return jObject.getBoolean(key);
    }

    /**
     * A non-string value such as a number is coerced to its string form.
     */
    public static String getString(String result, String key) throws JSONException {
        JSONObject jObject = new JSONObject(result);
        return jObject.getString(key);
    }

    private static String getSuccessResponseBody(HttpURLConnection conn) throws IOException {
        return getResponseBody(conn.getInputStream());
    }

    private static String getErrorResponseBody(HttpURLConnection conn) throws IOException {
        // getErrorStream gives null when there is no error body to read, which becomes an empty
        // string.
        InputStream errorStream = conn.getErrorStream();
        if (errorStream == null) {
            return "";
        }
        return getResponseBody(errorStream);
    }

    /**
     * Closing the buffered wrapper also closes the wrapped stream, so the inner close only repeats
     * it.
     */
    private static String getResponseBody(InputStream inputStream) throws IOException {
        InputStream responseStream = new BufferedInputStream(inputStream);
        String response = convertStreamToString(responseStream);
        inputStream.close();
        responseStream.close();
        return response;
    }

    private static String convertStreamToString(InputStream is) {
        // The pattern "\\A" matches only the start of input, so the first token is the whole
        // stream, decoded with the platform default charset; an empty stream makes hasNext false
        // and yields "".
        Scanner scanner = new Scanner(is).useDelimiter("\\A");
        String response = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return response;
    }
}
