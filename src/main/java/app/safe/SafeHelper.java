package app.safe;

import logging.LogHelper;

import safelist.SafeListManager;

/**
 * Static wrappers over SafeListManager; each check logs its result under the tag "SafeHelper" and
 * returns it unchanged.
 */
public class SafeHelper {

    /**
     * 安全事件处理
     * @param block 事件
     */
    public static void handleSafeEvent(String block) {
        // Unlike the checks below, this call logs nothing.
        SafeListManager.handleSafeEvent(block);
    }

    /**
     * 是否命中包黑名单
     * @param pkgName 包名
     * @return true or false
     */
    public static boolean isPkgBlackListed(String pkgName) {
        boolean hitPkgBlack = SafeListManager.verifyHitPkgBlackList(pkgName);
        LogHelper.log("SafeHelper", "verifyHitPkgBlackList:" + hitPkgBlack);
        return hitPkgBlack;
    }

    /**
     * 是否命中域名白名单
     * @param host 域名
     * @param safeLevel 安全级别
     * @return true or false
     */
    public static boolean isHitWhiteHostSafeLevel(String host, int safeLevel) {
        // safeLevel is passed through as given.
        boolean hitWhiteHostSafeLevel = SafeListManager.hitWhiteHostSafeLevel(host, safeLevel);
        LogHelper.log("SafeHelper", "hitWhiteHostSafeLevel:" + hitWhiteHostSafeLevel);
        return hitWhiteHostSafeLevel;
    }

    /**
     * 是否命中域名白名单
     * @param host 域名
     * @return true or false
     */
    public static boolean isHitWhiteHost(String host) {
        boolean hitWhiteHost = SafeListManager.hitWhiteHost(host);
        LogHelper.log("SafeHelper", "hitWhiteHost:" + hitWhiteHost);
        return hitWhiteHost;
    }
}
