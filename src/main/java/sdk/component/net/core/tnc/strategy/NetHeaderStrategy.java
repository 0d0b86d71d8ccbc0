/*
 * Restores the last probe command and version from the TNC preferences when constructed, with both
 * defaulting to 0, so TncLogger.appContext must be set before construction. triggerRefresh passes
 * the forced flag straight to the listener.
 */
package sdk.component.net.core.tnc.strategy;

import android.content.SharedPreferences;

import sdk.component.net.base.util.TncLogger;
import sdk.component.net.core.tnc.api.ConfigRefreshListener;
import sdk.component.net.core.tnc.context.TncContext;
import sdk.component.net.core.tnc.util.TncStringLookup;

/**
 * Keeps the newest probe taken from the "tnc-cmd" response header.
 */
public class NetHeaderStrategy {

    public TncContext context;

    public ConfigRefreshListener listener;

    public int probeCmd;

    public long probeVersion;

    public NetHeaderStrategy(TncContext context) {
        this.context = context;
        // The same preferences name that the refresh manager uses for the cached config.
        SharedPreferences prefs = TncLogger.appContext.getSharedPreferences(TncStringLookup.getPrefsName("YOUR_APP_ID"), 0);
        probeCmd = prefs.getInt("tnc_probe_cmd", 0);
        probeVersion = prefs.getLong("tnc_probe_version", 0L);
    }

    public void triggerRefresh(boolean isFocus) {
        listener.onRefresh(isFocus);
    }
}
