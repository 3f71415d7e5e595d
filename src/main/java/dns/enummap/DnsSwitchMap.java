/*
 * Holds two lookup tables from enum ordinal to a small case number, filled once by the static
 * initializer.
 */
package dns.enummap;

import com.heytap.httpdns.webkit.extension.util.DnsEnv;
import com.heytap.httpdns.webkit.extension.util.DnsLogLevel;

/**
 * Maps enum ordinals to the case indices used when switching over them.
 */
public final class DnsSwitchMap {

    /**
     * Sized to the enum's value count, so a constant that gets no assignment below maps to 0, and
     * LEVEL_DEBUG maps to 2 whatever its ordinal is.
     */
    public static final int[] DNS_LOG_LEVEL_SWITCH_MAP = new int[DnsLogLevel.values().length];
    public static final int[] DNS_ENV_SWITCH_MAP;

    static {
        DNS_LOG_LEVEL_SWITCH_MAP[DnsLogLevel.LEVEL_VERBOSE.ordinal()] = 1;
        DNS_LOG_LEVEL_SWITCH_MAP[DnsLogLevel.LEVEL_DEBUG.ordinal()] = 2;
        DNS_LOG_LEVEL_SWITCH_MAP[DnsLogLevel.LEVEL_INFO.ordinal()] = 3;
        DNS_LOG_LEVEL_SWITCH_MAP[DnsLogLevel.LEVEL_WARNING.ordinal()] = 4;
        DNS_LOG_LEVEL_SWITCH_MAP[DnsLogLevel.LEVEL_ERROR.ordinal()] = 5;
        DNS_LOG_LEVEL_SWITCH_MAP[DnsLogLevel.LEVEL_NONE.ordinal()] = 6;
        // Filled after the log level table; RELEASE, TEST and DEV map to 1, 2 and 3.
        DNS_ENV_SWITCH_MAP = new int[DnsEnv.values().length];
        DNS_ENV_SWITCH_MAP[DnsEnv.RELEASE.ordinal()] = 1;
        DNS_ENV_SWITCH_MAP[DnsEnv.TEST.ordinal()] = 2;
        DNS_ENV_SWITCH_MAP[DnsEnv.DEV.ordinal()] = 3;
    }
}
