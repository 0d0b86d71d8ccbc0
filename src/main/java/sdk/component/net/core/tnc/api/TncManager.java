/*
 * The contract of a TNC manager. initialize returns the manager, replaceHost rewrites request
 * URLs, and two callbacks report each request's response or failure.
 */
package sdk.component.net.core.tnc.api;

import sdk.component.net.core.tnc.context.TncContext;
import sdk.component.net.core.tnc.model.TncRequest;
import sdk.component.net.core.tnc.model.TncResponse;

public interface TncManager {

    TncManager initialize(TncContext context);

    String replaceHost(String url);

    void onResponse(TncRequest request, TncResponse response);

    void onError(TncRequest request, Throwable e);
}
