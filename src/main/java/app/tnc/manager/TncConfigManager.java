/*
 * Turns a config JSON object into a TncConfig, filling each absent key with its default, and holds
 * the current config for readers on other threads. parse doesn't store its result, so a caller
 * assigns it to config. The context is kept as given and isn't read here.
 */
package app.tnc.manager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sdk.component.net.core.tnc.config.TncConfig;
import sdk.component.net.core.tnc.context.TncContext;

/**
 * Holds the current config; {@link #config} stays null until one loads.
 */
public class TncConfigManager {

    public TncContext context;

    /**
     * Volatile, so readers on other threads see the newest assigned object without locking.
     */
    public volatile TncConfig config;

    public TncConfigManager(TncContext context) {
        this.context = context;
    }

    /**
     * Reads a config JSON object. A missing key takes its default: both switches on, then 10 errors
     * on 3 paths from 2 IPs, and the same for timeouts.
     */
    public TncConfig parse(JSONObject json) {
        // A null input gives null rather than a config of defaults, so a caller can tell that
        // nothing was parsed.
        if (json == null) {
            return null;
        }
        TncConfig config = new TncConfig();
        config.probeEnabled = json.optBoolean("probe_enable", true);
        config.localEnabled = json.optBoolean("local_enable", true);
        config.reqErrCnt = json.optInt("req_err_cnt", 10);
        config.reqErrApiCnt = json.optInt("req_err_api_cnt", 3);
        config.reqErrIpCnt = json.optInt("req_err_ip_cnt", 2);
        config.reqToCnt = json.optInt("req_to_cnt", 10);
        config.reqToApiCnt = json.optInt("req_to_api_cnt", 3);
        config.reqToIpCnt = json.optInt("req_to_ip_cnt", 2);
        // The map is always created, so a parsed config always has one, empty when the key is
        // missing.
        config.hostReplaceMap = new HashMap<>();
        JSONObject hosts = json.optJSONObject("host_replace_map");
        if (hosts != null) {
            for (Iterator<String> keys = hosts.keys(); keys.hasNext(); ) {
                String host = keys.next();
                // Values are kept as text. TncReplaceManager treats an empty value as no
                // replacement.
                config.hostReplaceMap.put(host, hosts.optString(host));
            }
        }
        return config;
    }
}
