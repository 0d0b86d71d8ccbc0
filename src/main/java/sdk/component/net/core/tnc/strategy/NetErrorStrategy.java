/*
 * Keeps counters for error responses and for timeouts: a total for each, plus maps keyed by path
 * and by IP. reset clears all six together and leaves hasSuccess as it is. triggerRefresh asks the
 * listener for a refresh that isn't forced, so listener must be set before it is called.
 */
package sdk.component.net.core.tnc.strategy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sdk.component.net.core.tnc.api.ConfigRefreshListener;
import sdk.component.net.core.tnc.context.TncContext;

/**
 * Counts error responses and timeouts, with the distinct paths and IPs they came from.
 */
public class NetErrorStrategy {

    public TncContext context;

    public ConfigRefreshListener listener;

    public boolean hasSuccess;

    public int reqErrCnt;
    public Map<String, Integer> reqErrApiMap = new ConcurrentHashMap<>();
    public Map<String, Integer> reqErrIpMap = new ConcurrentHashMap<>();

    public int reqToCnt;
    public Map<String, Integer> reqToApiMap = new ConcurrentHashMap<>();
    public Map<String, Integer> reqToIpMap = new ConcurrentHashMap<>();

    public NetErrorStrategy(TncContext context) {
        this.context = context;
    }

    public void reset() {
        reqErrCnt = 0;
        reqErrApiMap.clear();
        reqErrIpMap.clear();
        reqToCnt = 0;
        reqToApiMap.clear();
        reqToIpMap.clear();
    }

    public void triggerRefresh() {
        listener.onRefresh(false);
    }
}
