/*
 * Builds the preferences file name by appending the app id to a fixed prefix.
 */
package sdk.component.net.core.tnc.util;

public class TncStringLookup {

    /**
     * The shared preferences that hold the cached config and probe of one app.
     */
    public static String getPrefsName(String appId) {
        return "tnc_config_" + appId;
    }
}
