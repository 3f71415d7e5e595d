/*
 * Holds the GSLB host list, read once at class load from the AesKeyManager config, or an empty
 * SparseArray when the config or its list is absent.
 */
package app.httpdns;

import android.text.TextUtils;
import android.util.SparseArray;

import common.AesKeyManager;

public class GslbDomains {

    public static final SparseArray<String> GSLB_DOMAINS = loadGslbDomains();

    /**
     * The entry under key 0, or an empty string when that key is missing or empty.
     */
    public static final String DEFAULT_DOMAIN = TextUtils.isEmpty(loadGslbDomains().get(0)) ? "" : loadGslbDomains().get(0);

    private static SparseArray<String> loadGslbDomains() {
        if (AesKeyManager.getConfig() != null && AesKeyManager.getConfig().getGSLBDomains() != null) {
            return AesKeyManager.getConfig().getGSLBDomains();
        } else {
            return new SparseArray<>();
        }
    }
}
