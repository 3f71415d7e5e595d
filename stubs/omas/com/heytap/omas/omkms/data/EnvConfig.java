// Stand-in for the OMKMS key-management SDK's environment (com.heytap.omas, not served).
package com.heytap.omas.omkms.data;

public enum EnvConfig {
    RELEASE,
    TEST
}
