/*
 * Feeds the outcomes of network requests in the main process into a host-configuration subsystem
 * and rewrites request URLs from the current config. `initialize` must run first. It loads a
 * cached config JSON from shared preferences and creates the config, refresh and replace managers.
 * It also creates four strategies that share one refresh listener, which queues message 1 or 2 on
 * the refresh manager's handler. `onResponse` and `onError` go on only when a config has been
 * parsed and the URL is http or https. They handle the probe header, count failures per path and
 * IP in `errorStrategy` until config thresholds trigger a refresh, and track error counts per host
 * in `replaceManager`.
 */
package app.tnc.manager;

import android.text.TextUtils;

import java.net.URL;
import java.util.Map;

import sdk.component.net.base.util.TncLogger;
import sdk.component.net.core.tnc.api.ConfigRefreshListener;
import sdk.component.net.core.tnc.api.TncListener;
import sdk.component.net.core.tnc.api.TncManager;
import sdk.component.net.core.tnc.strategy.NetCommonStrategy;
import sdk.component.net.core.tnc.strategy.NetErrorStrategy;
import sdk.component.net.core.tnc.strategy.NetHeaderStrategy;
import sdk.component.net.core.tnc.strategy.NetStatusStrategy;
import sdk.component.net.core.tnc.util.NetworkUtils;
import sdk.component.net.core.tnc.util.TncStringLookup;
import sdk.component.net.core.tnc.model.TncRequest;
import sdk.component.net.core.tnc.model.TncResponse;
import sdk.component.net.core.tnc.context.TncContext;
import sdk.component.net.core.tnc.config.TncConfig;

import org.json.JSONObject;

public class MainProcessTncManager implements TncManager {

    /**
     * These public fields are assigned only in initialize and stay null before it runs, so every
     * other method dereferences them assuming initialize has been called.
     */
    public TncContext context;
    public TncConfigManager configManager;
    public TncRefreshManager refreshManager;
    public TncReplaceManager replaceManager;
    public NetHeaderStrategy headerStrategy;
    public NetErrorStrategy errorStrategy;
    public NetStatusStrategy statusStrategy;
    public NetCommonStrategy commonStrategy;

    @Override
    public TncManager initialize(TncContext context) {
        this.context = context;
        // 初始化 Config
        configManager = new TncConfigManager(this.context);
        // Mode 0 is Context.MODE_PRIVATE, and the null default sends a missing cached config into
        // the empty-string branch below.
        String configJson = TncLogger.appContext.getSharedPreferences(TncStringLookup.getPrefsName("YOUR_APP_ID"), 0)
                .getString("tnc_config_str", null);
        if (TextUtils.isEmpty(configJson)) {
            TncLogger.log("TNCConfigManager", "loadLocalConfigMainProcess", "jsonStr is empty", "", "");
        } else {
            try {
                // If parsing returns null, configManager.config keeps whatever the
                // TncConfigManager constructor left there.
                TncConfig localConfig = configManager.parse(new JSONObject(configJson));
                if (localConfig != null) {
                    configManager.config = localConfig;
                }
                TncLogger.log("TNCConfigManager", "loadLocalConfigMainProcess", "parse success config:", localConfig, "");
            } catch (Throwable t) {
                TncLogger.logError("TNCConfigManager", "loadLocalConfigMainProcess", "parse json exception", t);
            }
        }
        // 初始化 Refresh
        refreshManager = new TncRefreshManager(this.context);
        refreshManager.listener = new TncListener() {
        };
        // 初始化 Replace
        replaceManager = new TncReplaceManager();
        // 初始化 策略
        ConfigRefreshListener listener = new ConfigRefreshListener() {
            @Override
            public void onRefresh(boolean isFocus) {
                TncRefreshManager manager = refreshManager;
                if (manager != null) {
                    TncLogger.log("TNCConfigRefreshManager", "refreshConfig", "start refreshConfig isFocus =", isFocus, "");
                    // Clearing both pending message types first means each call leaves exactly one
                    // of them queued from this listener: 2 for a focused refresh, 1 otherwise.
                    manager.handler.removeMessages(1);
                    manager.handler.removeMessages(2);
                    if (isFocus) {
                        manager.handler.sendEmptyMessage(2);
                    } else {
                        manager.handler.sendEmptyMessage(1);
                    }
                }
            }
        };
        // header 策略
        headerStrategy = new NetHeaderStrategy(context);
        headerStrategy.listener = listener;
        // error 策略
        errorStrategy = new NetErrorStrategy(context);
        errorStrategy.listener = listener;
        // status 策略
        statusStrategy = new NetStatusStrategy(context);
        statusStrategy.listener = listener;
        // common 策略
        commonStrategy = new NetCommonStrategy(this.context);
        commonStrategy.listener = listener;
        return this;
    }

    @Override
    public String replaceHost(String url) {
        // If no config could be loaded, config may be null here; the replace manager receives it
        // as is.
        return replaceManager.replace(url, configManager.config);
    }

    @Override
    public void onResponse(TncRequest request, TncResponse response) {
        if (request == null || response == null) {
            return;
        }
        TncConfig config = configManager.config;
        if (config == null) {
            return;
        }

        URL url = null;
        try {
            url = new URL(request.url);
        } catch (Exception e) {
            TncLogger.logError("MainProcessTNCManager", "onResponse", "new URL exception", e);
        }
        if (url == null) {
            return;
        }

        String scheme = url.getProtocol();
        String host = url.getHost();
        String path = url.getPath();
        String ip = request.ip;
        int statusCode = response.statusCode;
        TncLogger.log("MainProcessTNCManager", "onResponse", url, ip, statusCode);

        // 只处理http/https请求
        if ("http".equals(scheme) || "https".equals(scheme)) {
            if (TextUtils.isEmpty(ip)) {
                TncLogger.log("MainProcessTNCManager", "onResponse", "ip is empty", "", "");
                return;
            }
        } else {
            TncLogger.log("MainProcessTNCManager", "onResponse", "scheme is error", scheme, "");
            return;
        }

        // 探测
        if(config.probeEnabled) {
            TncLogger.log("MainProcessTNCManager", "onResponse", "probe Enable", "", "");
            Map<String, String> headers = response.headers;
            String probeHeader = headers == null ? null : headers.get("tnc-cmd");
            TncLogger.log("NetHeaderStrategy", "handleTncProbe", "probe header", probeHeader, "");
            if (TextUtils.isEmpty(probeHeader)) {
                TncLogger.log("NetHeaderStrategy", "handleTncProbe", "probe header is empty", "", "");
            } else {
                // header format: "<cmd>@<version>"
                String[] parts = probeHeader.split("@");
                if (parts.length == 2) {
                    long probeVersion = 0L;
                    int probeCmd = 0;
                    // If parsing fails, the version stays 0 (for example "abc@5"), so the
                    // strictly-greater check below rejects it unless the stored version is
                    // negative.
                    try {
                        probeCmd = Integer.parseInt(parts[0]);
                        probeVersion = Long.parseLong(parts[1]);
                    } catch (Throwable t) {
                        TncLogger.logError("NetHeaderStrategy", "handleTncProbe", "probeProto except", t);
                    }
                    // Only a strictly newer version replaces the stored command, so repeated
                    // headers with the same version are ignored; the new pair is also persisted to
                    // preferences.
                    if (probeVersion > headerStrategy.probeVersion) {
                        headerStrategy.probeCmd = probeCmd;
                        headerStrategy.probeVersion = probeVersion;
                        TncLogger.appContext.getSharedPreferences(TncStringLookup.getPrefsName("YOUR_APP_ID"), 0).edit()
                                .putInt("tnc_probe_cmd", probeCmd)
                                .putLong("tnc_probe_version", probeVersion).apply();
                        // Only command 10000 triggers a focused refresh; any other newer command
                        // is just stored.
                        if (10000 == probeCmd) {
                            TncLogger.log("NetHeaderStrategy", "handleTncProbe", "strategy trigger", "", "");
                            headerStrategy.triggerRefresh(true);
                        }
                    }
                } else {
                    TncLogger.log("NetHeaderStrategy", "handleTncProbe", "probeProto length error", "", "");
                }
            }
        }else{
            TncLogger.log("MainProcessTNCManager", "onResponse", "probe disable", "", "");
        }

        // 本地
        if (!config.localEnabled) {
            TncLogger.log("MainProcessTNCManager", "onResponse", "local disable", "", "");
        }else {
            TncLogger.log("MainProcessTNCManager", "onResponse", "local Enable ", "", "");
            // A status code of zero or below changes neither the success state nor the error
            // counters.
            if (statusCode > 0) {
                // Both 2xx and 3xx responses count as success, for example 200 or 302, while 404
                // or 500 go to the error branch.
                if (statusCode >= 200 && statusCode < 400) {
                    TncLogger.log("NetErrorStrategy", "onResponse", "success", "", "");
                    errorStrategy.reset();
                    errorStrategy.hasSuccess = true;
                } else {
                    errorStrategy.reqErrCnt++;
                    // The maps act as sets, since the stored value is always 0 and only size() is
                    // compared. For example, three failures on one path from two IPs give
                    // reqErrCnt 3, an API count of 1 and an IP count of 2.
                    errorStrategy.reqErrApiMap.put(path, 0);
                    errorStrategy.reqErrIpMap.put(ip, 0);
                    TncLogger.log("NetErrorStrategy", "onResponse", "net error mReqToCnt:", errorStrategy.reqToCnt, "");
                    // A refresh needs all three thresholds met at once: the total error count, the
                    // distinct failing paths and the distinct failing IPs.
                    if (errorStrategy.reqErrCnt >= config.reqErrCnt
                            && errorStrategy.reqErrApiMap.size() >= config.reqErrApiCnt
                            && errorStrategy.reqErrIpMap.size() >= config.reqErrIpCnt) {
                        errorStrategy.triggerRefresh();
                    }
                }
            }
        }

        // 域名切换
        TncLogger.log("TNCReplaceManager", "onNetSuccess", "host:", host, "");
        if (!TextUtils.isEmpty(host)) {
            String message;
            // Every response that reaches this point resets a tracked host's error count to 0, but
            // hosts that are not yet tracked are not added.
            if (!replaceManager.hostErrorCount.containsKey(host)) {
                message = "host not in hostReplaceMap";
            } else {
                replaceManager.hostErrorCount.put(host, 0);
                message = "host error count reset";
            }
            TncLogger.log("TNCReplaceManager", "onNetSuccess", message, "", "");
        }
    }

    @Override
    public void onError(TncRequest request, Throwable e) {
        if (request == null) {
            return;
        }
        // 判断是否有网
        if (!NetworkUtils.isNetworkAvailable(TncLogger.appContext)) {
            TncLogger.log("MainProcessTNCManager", "onError", "no internet connection", "", "");
            return;
        }

        TncConfig config = configManager.config;
        if (config == null) {
            return;
        }

        URL url = null;
        try {
            url = new URL(request.url);
        } catch (Exception exception) {
            TncLogger.logError("MainProcessTNCManager", "onError", "new URL exception", exception);
        }
        if (url == null) {
            return;
        }

        String scheme = url.getProtocol();
        String host = url.getHost();
        String path = url.getPath();
        String ip = request.ip;
        TncLogger.log("MainProcessTNCManager", "onError", "new URL ", url, "");

        // 只处理http/https请求
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            TncLogger.log("MainProcessTNCManager", "onError", "scheme is error", scheme, "");
            return;
        }

        // 本地
        if (!config.localEnabled) {
            TncLogger.log("MainProcessTNCManager", "onError", "local disable", "", "");
        }else {
            TncLogger.log("MainProcessTNCManager", "onError", "local enable", "", "");
            // These counters mirror the error counters in onResponse but are compared against the
            // reqTo thresholds in the config.
            errorStrategy.reqToCnt++;
            errorStrategy.reqToApiMap.put(path, 0);
            errorStrategy.reqToIpMap.put(ip, 0);
            TncLogger.log("NetErrorStrategy", "onError", "net error  mReqToCnt:", errorStrategy.reqToCnt, "");
            if (errorStrategy.reqToCnt >= config.reqToCnt
                    && errorStrategy.reqToApiMap.size() >= config.reqToApiCnt
                    && errorStrategy.reqToIpMap.size() >= config.reqToIpCnt) {
                errorStrategy.triggerRefresh();
            }
        }

        // 域名切换
        TncLogger.log("TNCReplaceManager", "onNetError", "host:", host, "");
        if (!TextUtils.isEmpty(host)) {
            Map<String, String> hostReplaceMap = config.hostReplaceMap;
            // Only hosts that appear as values in hostReplaceMap are counted. The first failure
            // stores 1 and later failures add 1, until a response reaching onResponse sets the
            // count back to 0.
            if (hostReplaceMap != null && hostReplaceMap.containsValue(host)) {
                if (replaceManager.hostErrorCount.get(host) == null) {
                    replaceManager.hostErrorCount.put(host, 1);
                } else {
                    int errorCount = replaceManager.hostErrorCount.get(host).intValue();
                    replaceManager.hostErrorCount.put(host, errorCount + 1);
                }
                TncLogger.log("TNCReplaceManager", "onNetError", "host error count", replaceManager.hostErrorCount.get(host), "");
            } else {
                TncLogger.log("TNCReplaceManager", "onNetError", "host not in hostReplaceMap", "", "");
            }
        }
    }
}
