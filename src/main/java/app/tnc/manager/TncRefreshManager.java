/*
 * Runs config refreshes on a handler thread of its own. A message with what 1 or 2 makes refresh
 * fetch the context's config URL, require HTTP 200, parse the body as JSON and store its text in
 * the app's TNC shared preferences under tnc_config_str. Both message kinds take the same path.
 * Failures are logged and dropped, so a failed refresh leaves the cached config as it was, and the
 * listener field is held but not called here.
 */
package app.tnc.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import sdk.component.net.base.util.TncLogger;
import sdk.component.net.core.tnc.api.TncListener;
import sdk.component.net.core.tnc.context.TncContext;
import sdk.component.net.core.tnc.util.TncStringLookup;

/**
 * Fetches the config from the config server on its own thread when {@link #handler} gets message
 * 1 (refresh) or 2 (forced refresh), and caches it for the next start-up.
 */
public class TncRefreshManager {

    public TncContext context;

    public TncListener listener;

    public Handler handler;

    public TncRefreshManager(TncContext context) {
        this.context = context;
        // The thread is started before its looper is read. getLooper waits until the looper
        // exists, so the handler is bound to this thread and refresh never runs on the caller's
        // thread.
        HandlerThread thread = new HandlerThread("tnc-refresh");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 || msg.what == 2) {
                    refresh();
                }
            }
        };
    }

    private void refresh() {
        try {
            // The URL is read from the context on every refresh, so a changed configUrl takes
            // effect on the next one.
            HttpURLConnection connection = (HttpURLConnection) new URL(context.configUrl).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            // getResponseCode sends the request. Any status other than 200 ends the refresh
            // without touching the cached value.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                TncLogger.log("TNCConfigRefreshManager", "refresh", "bad status", code, "");
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            // Parsing before saving means a body that isn't a JSON object throws and is never
            // cached. The saved text is the reserialized object, not the raw body.
            String json = new JSONObject(body.toString("UTF-8")).toString();
            // appContext must be set before a refresh runs; otherwise this throws, and only the
            // error log records it.
            TncLogger.appContext.getSharedPreferences(TncStringLookup.getPrefsName("YOUR_APP_ID"), 0).edit()
                    .putString("tnc_config_str", json).apply();
            TncLogger.log("TNCConfigRefreshManager", "refresh", "config saved", json, "");
        } catch (Throwable t) {
            TncLogger.logError("TNCConfigRefreshManager", "refresh", "refresh failed", t);
        }
    }
}
