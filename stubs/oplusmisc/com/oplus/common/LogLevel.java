// Stand-in for the log levels of the oplus common library (com.oplus.common, not served).
package com.oplus.common;

public enum LogLevel {
    LEVEL_VERBOSE,
    LEVEL_DEBUG,
    LEVEL_INFO,
    LEVEL_WARNING,
    LEVEL_ERROR,
    LEVEL_NONE
}
