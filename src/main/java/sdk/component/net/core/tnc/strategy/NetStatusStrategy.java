/*
 * Holds the context and a refresh listener assigned after construction. It counts nothing and
 * calls nothing itself.
 */
package sdk.component.net.core.tnc.strategy;

import sdk.component.net.core.tnc.api.ConfigRefreshListener;
import sdk.component.net.core.tnc.context.TncContext;

public class NetStatusStrategy {

    public TncContext context;

    public ConfigRefreshListener listener;

    public NetStatusStrategy(TncContext context) {
        this.context = context;
    }
}
