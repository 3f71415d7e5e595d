// Stand-in for the upgrade SDK's server choice (com.heytap.upgrade, not served).
package com.heytap.upgrade.enums;

public enum ServerType {
    SERVER_NORMAL,
    SERVER_TEST
}
