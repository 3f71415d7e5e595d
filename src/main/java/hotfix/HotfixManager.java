/*
 * Turns the statistics config's log switch and level into the level that AppLogger starts with.
 */
package hotfix;

import com.oplus.nearx.mivavik.sdk.third.statistics.StatisticsConfigInfo;

import logging2.AppLogger;

/** Applies the statistics config's log switch to the patch SDK's logger. */
public class HotfixManager {
    private static final HotfixManager INSTANCE = new HotfixManager();

    public static HotfixManager getInstance() {
        return INSTANCE;
    }

    public void init(StatisticsConfigInfo configInfo) {
        // Level 6 only when logging is enabled and the level is verbose; any other mix, such as
        // enabled at a lower level, gives 1.
        boolean verbose = configInfo.isLogEnabled()
                && configInfo.getLogLevel() == StatisticsConfigInfo.LogLevel.LEVEL_VERBOSE;
        AppLogger.init(configInfo.getAppContext(), verbose ? 6 : 1);
    }
}
