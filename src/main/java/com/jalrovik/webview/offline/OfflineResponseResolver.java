/*
 * Serves a registered page: it builds a probe CacheEntry from the URL and maps it through
 * OfflinePageRegistry to an asset path. It then passes AssetUtil's result to FileResponseFactory,
 * and returns null for unregistered URLs.
 */
package com.jalrovik.webview.offline;

import android.webkit.WebResourceResponse;

import com.jalrovik.webview.offline.OfflineCache.CacheEntry;
import com.jalrovik.webview.util.AssetUtil;

public class OfflineResponseResolver {
    public static WebResourceResponse getOfflineResponse(String url) {
        CacheEntry cacheEntry = new CacheEntry(url, "");
        if (!OfflinePageRegistry.pathsByUrl.containsKey(cacheEntry)) return null;
        String filePath = OfflinePageRegistry.pathsByUrl.get(cacheEntry);
        String localPath = AssetUtil.getAssetsString(filePath);
        return FileResponseFactory.createFileResponse(localPath);
    }
}
