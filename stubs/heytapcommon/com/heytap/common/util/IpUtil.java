// Stand-in for the heytap common library's address check (not served): true for an IPv4 or IPv6
// literal, without any lookup.
package com.heytap.common.util;

import java.util.regex.Pattern;

public class IpUtil {
    private static final Pattern IPV4 =
            Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6 = Pattern.compile("^[0-9a-fA-F:]*:[0-9a-fA-F:.]*$");

    public static boolean isIpAddress(String host) {
        return host != null && (IPV4.matcher(host).matches() || (host.contains(":") && IPV6.matcher(host).matches()));
    }
}
