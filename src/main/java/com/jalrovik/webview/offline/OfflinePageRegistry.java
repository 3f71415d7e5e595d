/*
 * Builds, once at class load, a table from CacheEntry objects made from home page URLs to asset
 * HTML paths, which OfflineResponseResolver looks up. CacheEntry equality uses only key and scope,
 * so a lookup matches any URL with the same host, ccid and cctg, and expiry values set here play
 * no part.
 */
package com.jalrovik.webview.offline;

import com.jalrovik.webview.offline.OfflineCache.CacheEntry;

import java.util.HashMap;

public class OfflinePageRegistry {
    public static HashMap<CacheEntry, String> pathsByUrl = new HashMap<>();
    static {
        HashMap<CacheEntry, String> pathsByUrlChange = new HashMap<>();
        CacheEntry homeLandPageCdn
                = new CacheEntry("https://app.example/wealth-front/?ccid=wealth-front-HomePage&cctg=wealth-front", "");
        homeLandPageCdn.expiresAt = 1609050389000L;
        String briefEmptyFundPathHtmlCdn= "h5/wealth/release/WealthHomePage.html";
        pathsByUrl.put(homeLandPageCdn, briefEmptyFundPathHtmlCdn);

        CacheEntry homeLandPageCdnGray
                = new CacheEntry("https://app-gray.example/wealth-front/?ccid=wealth-front-HomePage&cctg=wealth-front", "");
        homeLandPageCdn.expiresAt = 1609050389000L;
        String briefEmptyFundPathHtmlCdnGray= "h5/wealth/gray/WealthHomePage.html";
        // The different host yields a different key, so this entry stays separate from the one
        // above.
        pathsByUrl.put(homeLandPageCdnGray, briefEmptyFundPathHtmlCdnGray);

        CacheEntry homeLandPageBeta
                = new CacheEntry("https://app-test.example/wealth-front/?ccid=wealth-front-HomePage&cctg=wealth-front", "");
        homeLandPageCdn.expiresAt = 1609050389000L;
    }



}
