/*
 * Keeps one shared instance that turns CDN urls back into source urls and records which urls were
 * marked degraded. fetchCdnConfig builds a request and a UI listener; its success path stores the
 * response version in AppConfigStore and appends one CdnSourceItem per map to entries.
 * replaceCdnUrl then scans entries in insertion order. The degraded set is filled by markDegraded,
 * queried by isDegraded, and emptied by clearDegraded or by the first USER_EXIT local broadcast.
 */
package com.jalrovik.webview.cdn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nearme.common.util.AppContextUtil;
import com.nearme.transaction.TransactionUIListener;

import appconfig.AppConfigStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cdnconfig.CdnDegradeRequest;
import cdnconfig.CdnSourceItem;

/**
 * Maps CDN urls back to their source urls and tracks degraded urls.
 */
public class CdnDegradeManager {

    /**
     * Appended to on each successful fetch and never cleared here, so when items repeat, the
     * earliest matching item wins in replaceCdnUrl.
     */
    private List<CdnSourceItem> entries = new ArrayList<>();
    // Urls marked as degraded; cleared when the user exits
    private Set<String> degradedUrls = new HashSet<>();

    /**
     * INSTANCE is built when getInstance first touches this holder, so the constructor and its
     * receiver registration run once, during class initialization.
     */
    private static class InstanceHolder {
        private static CdnDegradeManager INSTANCE = new CdnDegradeManager();
    }

    private CdnDegradeManager() {
        // AppContextUtil must already hold the app context before the first getInstance call. The
        // receiver clears the degraded set and then unregisters itself, so only the first
        // USER_EXIT after construction clears it.
        LocalBroadcastManager.getInstance(AppContextUtil.getAppContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CdnDegradeManager.getInstance().clearDegraded();
                LocalBroadcastManager.getInstance(AppContextUtil.getAppContext()).unregisterReceiver(this);
            }
        }, new IntentFilter("wallet.intent.action.USER_EXIT"));
    }

    public static CdnDegradeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String replaceCdnUrl(String cdnUrl) {
        String replacedUrl = "";
        for (CdnSourceItem cdnSourceItem : entries) {
            String cdn = cdnSourceItem.getCdn();
            String source = cdnSourceItem.getSource();
            if (cdnUrl.contains(cdn)) {
                Log.e("CdnDegradeManager", "cdn : " + cdn + "source:" + source + "cdnUrl : " + cdnUrl);
                replacedUrl = cdnUrl.replace(cdn, source);
                return replacedUrl;
            }
        }
        return replacedUrl;
    }

    /**
     * Fetches the CDN degradation config and stores its entries.
     */
    public void fetchCdnConfig() {
        // Without a network, no request or listener is set up and nothing is retried later.
        if (AppContextUtil.isNetworkAvailable()) {
            final CdnDegradeRequest req = new CdnDegradeRequest();
            final TransactionUIListener uiListener = new TransactionUIListener() {
                // A null response leaves both entries and the stored version unchanged.
                protected void handleSuccess(int taskId, int tag, Object obj, CdnDegradeRespVo data) {
                    super.onTransactionSuccessUI(taskId, tag, obj, data);
                    if (data == null) {
                        return;
                    }
                    Log.e("CdnDegradeManager", data.toString());
                    // The version is stored before the list is read, so it is saved even when the
                    // list is null or empty.
                    AppConfigStore.getInstance().put("app-cdn", data.getVersion());
                    List<CDNSourceResult> list = data.getList();
                    if (list != null && list.size() > 0) {
                        for (CDNSourceResult cDNSourceResult : list) {
                            List<HashMap<String, String>> value = cDNSourceResult.getValue();
                            if (value != null && value.size() > 0) {
                                // Each map becomes one item, and a key absent from the map leaves
                                // that item field null.
                                for (HashMap<String, String> entrieMap : value) {
                                    CdnSourceItem cdnSourceItem = new CdnSourceItem();
                                    cdnSourceItem.setName(entrieMap.get("name"));
                                    cdnSourceItem.setSource(entrieMap.get("source"));
                                    cdnSourceItem.setCdn(entrieMap.get("cdn"));
                                    entries.add(cdnSourceItem);
                                }
                                Log.e("CdnDegradeManager", entries.toString());
                            }
                        }
                    }
                }

                @Override
                protected void onTransactionFailedUI(int taskId, int tag, Object obj, Object data) {
                    super.onTransactionFailedUI(taskId, tag, obj, data);
                }

                @Override
                protected void onTransactionSuccessUI(int taskId, int tag, Object obj, Object data) {
                    // Casts the untyped payload, so a payload of any other type throws
                    // ClassCastException here.
                    handleSuccess(taskId, tag, obj, (CdnDegradeRespVo) data);
                }
            };
            // cut: DomainApi.getInstance(context).request(req, uiListener): the second network stack is out (README)
        }
    }

    public void markDegraded(String url) {
        degradedUrls.add(url);
    }

    public void clearDegraded() {
        degradedUrls.clear();
    }

    public boolean isDegraded(String url) {
        return degradedUrls.contains(url);
    }
}
