// Stand-in for the service platform's dialog kinds (not served).
package com.heytap.msp.v2.kit.config;

public enum DialogType {
    INSTALL,
    UPDATE
}
