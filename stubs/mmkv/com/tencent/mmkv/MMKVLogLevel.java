// Stand-in for MMKV's log levels (com.tencent:mmkv, whose native library loads only on Android devices).
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone
}
