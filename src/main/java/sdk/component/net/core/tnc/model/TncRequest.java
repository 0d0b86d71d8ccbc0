/*
 * Pairs a request's URL with the IP it went to, for the TncManager callbacks.
 */
package sdk.component.net.core.tnc.model;

public class TncRequest {

    public String url;

    /**
     * The IP the request's host resolved to.
     */
    public String ip;

    public TncRequest(String url, String ip) {
        this.url = url;
        this.ip = ip;
    }
}
