/*
 * Entry point for statistics events: callers pass an event type, id and fields, and the work runs
 * on one single-thread executor, so events are handled in submission order off the caller's
 * thread. The registered SampleController may skip an event. Otherwise its fields are folded into
 * a JSON "detail" string plus common device and app fields, and the event goes to a channel chosen
 * by type. Channels are FileStatChannel instances built lazily from the config class registered
 * for the id and kept per id with a StatFileStore cache. Batched JSON records instead become
 * EventStatisticBean objects passed to recordBeans.
 */
package com.jalrovik.stat;

import android.content.Context;
import android.text.TextUtils;

import com.jalrovik.stat.db.EventStatisticBean;
import com.nearme.common.util.AppContextUtil;
import com.nearme.common.util.BrandUtil;
import com.nearme.common.util.DateUtil;
import com.nearme.common.util.DeviceUtil;
import com.nearme.common.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import appmodule.ComponentModule;
import org.json.JSONObject;
import statconfig.StatConfig;
import logging.Logger;
import logconfig.LogSettings;
import component.CustomEventListener;

public abstract class StatManager implements ComponentModule, CustomEventListener {

    public static String TAG = "stat_wallet";

    /**
     * Channels created so far, keyed by channel id; getChannel reads and fills it.
     */
    private Map<String, StatChannel> channels;
    /**
     * Config class per channel id; createChannel instantiates it through its no-arg constructor,
     * and onStart iterates its ids.
     */
    private Map<String, Class<? extends StatConfig>> defaultConfigs;

    private Map<String, Object> commonInfo;

    /**
     * A single worker thread, so the unsynchronized maps used by getChannel and getCommonField are
     * touched by one event at a time.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private boolean monitor = false;
    private SampleController sampleController;

    {
        channels = new HashMap<>();
        defaultConfigs = new HashMap<>();
    }

    protected StatManager() {
    }

    /**
     * Replaces the event's fields with a JSON string of them under "detail", then adds the common
     * fields, then specificField, so a later key overrides an earlier one of the same name.
     * Example: {eventid=e1, k=v} becomes {detail=<JSON of eventid and k>, brand=…, …} plus any
     * param keys. A null JSON gives an empty detail.
     */
    private void putCommonField(Map specificField, Map specificEvent) {

        JSONObject json = StatFileStore.mapToJson(specificEvent);
        String detail = "";
        if (json != null) {
            detail = json.toString();
        }
        // Cleared only after the JSON is built, because the JSON is made from these same entries.
        specificEvent.clear();
        specificEvent.put("detail", detail);
        specificEvent.putAll(getCommonField());
        specificEvent.putAll(specificField);
    }

    /**
     * Returns null when no config class is registered for the id or the class cannot be
     * instantiated; other exceptions from the config or channel constructor propagate.
     */
    protected StatChannel createChannel(String id) {

        Class<? extends StatConfig> configClass = defaultConfigs.get(id);
        if (configClass == null) {
            return null;
        }

        StatChannel channel = null;
        try {
            StatConfig config = configClass.newInstance();
            channel = new FileStatChannel(id, config);
        } catch (IllegalAccessException e) {
            Logger.debug(TAG, e.getMessage());
        } catch (InstantiationException e) {
            Logger.debug(TAG, e.getMessage());
        }

        return channel;
    }

    protected void filterStat(Map stat) {
        if (stat == null) {
            return;
        }

        int size = stat.size();

    }

    private void onStart(String id) {
        StatChannel channel = getChannel(id);
        if (channel != null) {
            channel.flush();
        }
    }

    /**
     * A null result is not stored, so a later call tries again. Each new channel gets a
     * StatFileStore as its TimedCache.
     */
    public StatChannel getChannel(String id) {

        if (channels.containsKey(id)) {
            return channels.get(id);
        }

        StatChannel channel = createChannel(id);
        if (channel != null) {
            channel.setCache(new StatFileStore());
            channels.put(id, channel);
        }
        return channel;
    }

    /**
     * brand, romver and appver are read once and kept, while the network, wifi, thread and time
     * fields are refreshed on each call. The same map instance is returned every time, so all
     * callers share these updates. th_name records the calling thread, which for the event paths
     * is the executor thread.
     */
    protected Map<String, Object> getCommonField() {
        if (commonInfo == null) {
            commonInfo = new HashMap<>();
            commonInfo.put("brand", BrandUtil.getBrand(AppContextUtil.getContext()));
            commonInfo.put("romver", DeviceUtil.getRomVersion());
            commonInfo.put("appver", AppContextUtil.getAppVersion(AppContextUtil.getContext()));
        }
        commonInfo.put("ssid", DeviceUtil.getSsid(AppContextUtil.getContext()));
        commonInfo.put("bssid", DeviceUtil.getBssid(AppContextUtil.getContext()));
        commonInfo.put("th_name", Thread.currentThread().getName());
        commonInfo.put("networkID", NetworkUtil.getNetworkState(AppContextUtil.getContext()).getName());
        commonInfo.put("client_time", DateUtil.formatTimestamp(System.currentTimeMillis()));
        // Raw milliseconds as a string, next to the formatted client_time.
        commonInfo.put("clttime", "" + System.currentTimeMillis());

        return commonInfo;
    }

    /**
     * Flushes every channel with a registered config, creating any that do not exist yet; it runs
     * on the caller's thread, not the executor.
     */
    public void onStart() {
        for (String id : defaultConfigs.keySet()) {
            onStart(id);
        }
    }

    @Override
    public void initial(Context context) {
    }

    @Override
    public String getComponentName() {
        return "cdostat";
    }

    /**
     * Reports the event with sync set to true.
     */
    public void performSimpleEvent(final String id, final String eid, final Map<String, String> specificField) {
        performSimpleEvent(id, eid, specificField, true);
    }

    public void registerSampleController(SampleController controller) {
        this.sampleController = controller;
    }

    public SampleController getSampleController() {
        return sampleController;
    }

    /**
     * @param sync true：立即上报，false：写入缓存队列
     */
    public void performSimpleEvent(final String tag, final String id, final Map<String, String> specificField, final boolean sync) {
        // Passes null as param, so putCommonField adds nothing beyond the common fields.
        performSimpleEvent(tag, id, null, specificField, sync);
    }

    /**
     * @param sync true：立即上报，false：写入缓存队列
     */
    public void performSimpleEvent(final String type, final String id, final Map<String, String> param,
                                   final Map<String, String> specificField, final boolean sync) {
        // An empty type or id is rejected on the caller's thread before anything is queued.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
            Logger.error(TAG, "Exception: category or name is empty!!!");
            return;
        }
        // Any exception below, such as a null specificField failing the HashMap copy, is caught
        // and only logged, so the caller never sees it.
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    if (sampleController != null && sampleController.isFiltered(type, id)) {
                        Logger.info(TAG, "filter by sample, tag: " + type + ", event: " + id);
                        return;
                    }

                    // Copied so the "eventid" entry, putCommonField and the channel's newline
                    // replacement leave the caller's map untouched.
                    Map specific = new HashMap(specificField);
                    printStatLog(type, id, specific);
                    specific.put("eventid", id);
                    Map t = new HashMap();
                    if (param != null) {
                        t.putAll(param);
                    }
                    putCommonField(t, specific);
                    filterStat(specific);
                    // Type "100111" goes to the "tech" channel; every other type goes to "normal".
                    StatChannel channel = getChannel("100111".equals(type) ? "tech" : "normal");

                    if (channel == null) {
                        Logger.debug(TAG, "not found channel ！！！");
                        return;
                    }
                    if (sync) {
                        // On both paths the event's value is "" and its timestamp is 0.
                        channel.uploadEvent(type, id, "", 0, specific);
                    } else {
                        channel.cacheEvent(type, id, "", 0, specific);
                    }
                } catch (Throwable e) {
                    Logger.debug(TAG, "stat error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * @param sync true：立即上报，false：写入缓存队列
     */
    public void testPerformSimpleEvent(final String type, final String id, final Map<String, String> param,
                                       final Map<String, String> specificField, final boolean sync) {
        // Same steps as performSimpleEvent, except that every event goes to the "normal_test"
        // channel.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
            Logger.error(TAG, "Exception: category or name is empty!!!");
            return;
        }
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    if (sampleController != null && sampleController.isFiltered(type, id)) {
                        Logger.info(TAG, "filter by sample, tag: " + type + ", event: " + id);
                        return;
                    }

                    Map specific = new HashMap(specificField);
                    printStatLog(type, id, specific);
                    specific.put("eventid", id);
                    Map t = new HashMap();
                    if (param != null) {
                        t.putAll(param);
                    }
                    putCommonField(t, specific);
                    filterStat(specific);
                    StatChannel channel = getChannel("normal_test");

                    if (channel == null) {
                        Logger.debug(TAG, "not found channel ！！！");
                        return;
                    }
                    if (sync) {
                        channel.uploadEvent(type, id, "", 0, specific);
                    } else {
                        channel.cacheEvent(type, id, "", 0, specific);
                    }
                } catch (Throwable e) {
                    Logger.debug(TAG, "stat error: " + e.getMessage());
                }
            }
        });
    }

    private void printStatLog(String tag, String event, Map<String, String> value) {
    }

    /**
     * Turns a batch of JSON records into EventStatisticBean objects for the channel named by tag,
     * on the executor. With useAlias each record is rebuilt under its reverse-alias names, and
     * keys without a reverse alias are left out. Without useAlias the caller's JSON objects are
     * used and changed in place.
     */
    public void performMultiSimpleEvent(final List<JSONObject> tmpData, final boolean useAlias, final String tag, final String flush, final String type) {

        mExecutor.execute(new Runnable() {
            public void run() {

                try {
                    if (tmpData == null || tmpData.size() == 0) {
                        return;
                    }

                    List<JSONObject> tmpValue = new ArrayList<>();
                    if (useAlias) {
                        for (JSONObject log : tmpData) {
                            JSONObject nlog = new JSONObject();
                            Iterator<String> keys = log.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                StatKeyAliases.getInstance();
                                String nKey = (String) StatKeyAliases.getReverseAliases().get(key);
                                if (nKey != null) {
                                    nlog.put(nKey, log.get(key));
                                }
                            }
                            tmpValue.add(nlog);
                        }
                    } else {
                        tmpValue = tmpData;
                    }

                    if (LogSettings.enabled) {
                        Logger.debug(StatManager.TAG, "tmpData=" + tmpValue.toString());
                    }

                    // 添加公共字段
                    Map<String, Object> commonField = getCommonField();
                    List<EventStatisticBean> beanList = new ArrayList<>();
                    EventStatisticBean bean;
                    for (JSONObject value : tmpValue) {
                        for (Map.Entry<String, Object> f : commonField.entrySet()) {
                            // Only keys the record lacks are filled, so a value already in the
                            // record beats the common one.
                            if (!value.has(f.getKey())) {
                                value.put(f.getKey(), f.getValue());
                            }
                        }
                        bean = new EventStatisticBean();
                        StatFileStore.fillFields(value, bean);
                        // Set after fillFields, so the channel id becomes the typeid whatever the
                        // record held.
                        bean.setTypeid(tag);

                        if (sampleController != null
                                && sampleController.isFiltered(bean.getEvent(), bean.getEventid())) {
                            Logger.info(TAG, "performMultiSimpleEvent filter by sample, tag: " + bean.getEvent() + ", event: " + bean.getEventid());
                            continue;
                        }
                        beanList.add(bean);
                    }

                    if (LogSettings.enabled) {
                        Logger.debug(StatManager.TAG, "beanList=" + beanList.toString());
                    }

                    StatChannel channel = getChannel(tag);
                    // param1 is always true; param2 is true only when flush is the string "true".
                    channel.recordBeans(beanList, true, "true".equals(flush), type);
                } catch (Throwable e) {
                    Logger.debug(TAG, "stat error: " + e.getMessage());
                }

            }
        });
    }

    public void destroy() {

    }

    /**
     * Adapts the component event callback: tag becomes the event id and param the event fields,
     * passed with sync to the four-argument performSimpleEvent.
     */
    @Override
    public void onCustomEvent(final String type, final String tag, final String value, final boolean sync, Map<String, String> param) {
        performSimpleEvent(type, tag, param, sync);
    }

}
