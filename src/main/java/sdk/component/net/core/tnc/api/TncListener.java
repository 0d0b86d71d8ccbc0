package sdk.component.net.core.tnc.api;

/**
 * Listener of the refresh manager.
 */
public interface TncListener {
}
