/*
 * A plain holder of one parsed TNC config, with public fields that the parser sets directly.
 * toString prints the error and timeout thresholds as count/paths/IPs triples, such as err=10/3/2
 * for the defaults.
 */
package sdk.component.net.core.tnc.config;

import java.util.Map;

public class TncConfig {

    public boolean probeEnabled;

    public boolean localEnabled;

    /** Error responses, distinct paths and distinct IPs that together trigger a refresh. */
    public int reqErrCnt;
    public int reqErrApiCnt;
    public int reqErrIpCnt;

    /** Timeouts, distinct paths and distinct IPs that together trigger a refresh. */
    public int reqToCnt;
    public int reqToApiCnt;
    public int reqToIpCnt;

    /** Host to the host that replaces it. */
    public Map<String, String> hostReplaceMap;

    @Override
    public String toString() {
        return "TncConfig{probe=" + probeEnabled + ", local=" + localEnabled + ", err=" + reqErrCnt + "/"
                + reqErrApiCnt + "/" + reqErrIpCnt + ", to=" + reqToCnt + "/" + reqToApiCnt + "/" + reqToIpCnt
                + ", hostReplaceMap=" + hostReplaceMap + "}";
    }
}
