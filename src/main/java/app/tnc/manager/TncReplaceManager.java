/*
 * Rewrites a URL's host through the config's host map. The swap is skipped once hostErrorCount
 * holds MAX_HOST_ERROR_COUNT or more for the replacement host. The map is concurrent, so it can be
 * read here while other threads change it.
 */
package app.tnc.manager;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sdk.component.net.base.util.TncLogger;
import sdk.component.net.core.tnc.config.TncConfig;

/**
 * Swaps a URL's host for its replacement, unless that replacement keeps failing.
 */
public class TncReplaceManager {

    /** Errors in a row after which a replacement host is no longer used. */
    public static final int MAX_HOST_ERROR_COUNT = 3;

    /** Replacement host to its errors since its last response. */
    public Map<String, Integer> hostErrorCount = new ConcurrentHashMap<>();

    public String replace(String url, TncConfig config) {
        if (config == null || config.hostReplaceMap == null || TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // A URL with no host, such as a relative one, comes back unchanged.
        String target = host == null ? null : config.hostReplaceMap.get(host);
        if (TextUtils.isEmpty(target)) {
            return url;
        }
        Integer errors = hostErrorCount.get(target);
        // With a count of 3 the original URL is kept; with 2 the host is still replaced.
        if (errors != null && errors >= MAX_HOST_ERROR_COUNT) {
            TncLogger.log("TNCReplaceManager", "replace", "host error count over limit", target, errors);
            return url;
        }
        String authority = uri.getPort() == -1 ? target : target + ":" + uri.getPort();
        return uri.buildUpon().encodedAuthority(authority).build().toString();
    }
}
