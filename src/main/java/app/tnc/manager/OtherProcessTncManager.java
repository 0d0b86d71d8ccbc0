/*
 * Runs a reduced TNC manager for processes other than the main one. `initialize` creates only the
 * config and replace managers plus the status and common strategies. Those two strategies share a
 * listener that, under the config manager's lock, parses data into a new config only when that
 * data is non-empty. `replaceHost` rewrites URLs from whatever config the config manager holds.
 * `onResponse` and `onError` do nothing, so no probing, failure counting or host counting happens
 * in this process.
 */
package app.tnc.manager;

import android.text.TextUtils;

import java.util.Objects;

import sdk.component.net.base.util.TncLogger;
import sdk.component.net.core.tnc.api.ConfigRefreshListener;
import sdk.component.net.core.tnc.api.TncManager;
import sdk.component.net.core.tnc.strategy.NetCommonStrategy;
import sdk.component.net.core.tnc.strategy.NetStatusStrategy;
import sdk.component.net.core.tnc.model.TncRequest;
import sdk.component.net.core.tnc.model.TncResponse;
import sdk.component.net.core.tnc.context.TncContext;
import sdk.component.net.core.tnc.config.TncConfig;

import org.json.JSONObject;

public class OtherProcessTncManager implements TncManager {
    public TncConfigManager configManager;
    public TncReplaceManager replaceManager;
    public NetStatusStrategy statusStrategy;
    public NetCommonStrategy commonStrategy;

    /**
     * The fields stay null until initialize runs, so calling replaceHost earlier throws a
     * NullPointerException on the null managers.
     */
    public OtherProcessTncManager() {
    }

    @Override
    public TncManager initialize(TncContext context) {
        configManager = new TncConfigManager(context);
        // 初始化 Replace
        replaceManager = new TncReplaceManager();
        // 初始化 策略
        ConfigRefreshListener listener = new ConfigRefreshListener() {
            @Override
            public void onRefresh(boolean isFocus) {
                TncConfigManager manager = configManager;
                if (manager != null) {
                    // Locking on the config manager instance serializes reloads triggered by
                    // either strategy, along with any other code that locks the same instance.
                    synchronized (manager) {
                        try {
                            TncContext managerContext = manager.context;
                            // always ends in an exception that is swallowed here, so no data is read
                            synchronized (TncLogger.class) {
                                try {
                                    Objects.requireNonNull(managerContext);
                                    throw null;
                                } catch (Exception e) {
                                }
                            }
                            String data = "";
                            if (TextUtils.isEmpty(data)) {
                                TncLogger.log("TNCConfigManager", "loadLocalConfigOtherProcess", "data empty", "", "");
                            } else {
                                TncConfig localConfig = manager.parse(new JSONObject(data));
                                TncLogger.log("TNCConfigManager", "loadLocalConfigOtherProcess",
                                        "parse success config:", localConfig, "");
                                // A null parse result keeps the previous config. Any JSON or parse
                                // failure is caught below, logged, and not propagated to the
                                // strategy that fired the refresh.
                                if (localConfig != null) {
                                    manager.config = localConfig;
                                }
                            }
                        } catch (Throwable t) {
                            TncLogger.logError("TNCConfigManager", "loadLocalConfigOtherProcess",
                                    "loadLocalConfigOtherProcess exception", t);
                        }
                    }
                }
            }
        };
        statusStrategy = new NetStatusStrategy(context);
        statusStrategy.listener = listener;
        commonStrategy = new NetCommonStrategy(context);
        commonStrategy.listener = listener;
        return this;
    }

    @Override
    public String replaceHost(String url) {
        return replaceManager.replace(url, configManager.config);
    }

    /**
     * This is a no-op, so responses in this process update no probe state, error counters or host
     * counts.
     */
    @Override
    public void onResponse(TncRequest request, TncResponse response) {

    }

    /**
     * Errors in this process are dropped without counting, so no refresh is ever triggered from
     * here.
     */
    @Override
    public void onError(TncRequest request, Throwable e) {

    }
}
