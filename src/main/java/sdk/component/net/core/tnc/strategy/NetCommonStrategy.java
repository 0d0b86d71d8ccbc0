/*
 * Holds the context and a refresh listener, which is assigned after construction.
 */
package sdk.component.net.core.tnc.strategy;

import sdk.component.net.core.tnc.api.ConfigRefreshListener;
import sdk.component.net.core.tnc.context.TncContext;

public class NetCommonStrategy {

    public TncContext context;

    public ConfigRefreshListener listener;

    public NetCommonStrategy(TncContext context) {
        this.context = context;
    }
}
