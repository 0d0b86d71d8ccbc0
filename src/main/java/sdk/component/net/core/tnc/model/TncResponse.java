/*
 * Holds a response's status code and its headers, with one string value per header name.
 */
package sdk.component.net.core.tnc.model;

import java.util.Map;

public class TncResponse {

    public int statusCode;

    public Map<String, String> headers;

    public TncResponse(int statusCode, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.headers = headers;
    }
}
