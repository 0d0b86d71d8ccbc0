/*
 * A strategy calls this callback to ask for a config refresh.
 */
package sdk.component.net.core.tnc.api;

public interface ConfigRefreshListener {

    /**
     * @param isFocus true for a forced refresh
     */
    void onRefresh(boolean isFocus);
}
