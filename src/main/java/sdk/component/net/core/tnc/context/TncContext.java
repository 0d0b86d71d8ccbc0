/*
 * Carries the config server URL. The field is public and mutable, and each refresh reads it
 * afresh.
 */
package sdk.component.net.core.tnc.context;

/**
 * The settings the TNC component is created with.
 */
public class TncContext {

    /**
     * Where a refresh fetches the config JSON from.
     */
    public String configUrl;

    public TncContext(String configUrl) {
        this.configUrl = configUrl;
    }
}
