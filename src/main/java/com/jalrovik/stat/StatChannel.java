/*
 * Contract for one named statistics channel: record events for immediate upload or for batching,
 * force a flush, attach a TimedCache and report bean batches. StatManager keeps one
 * FileStatChannel per channel id through it.
 */
package com.jalrovik.stat;

import com.jalrovik.stat.db.EventStatisticBean;

import java.util.List;
import java.util.Map;

public interface StatChannel {

    /**
     * 记录事件
     */
    void uploadEvent(String type, String tag, String value, long timestamp, Map<String, String> specificEvent);

    /**
     * 缓存事件，不会立即上传
     */
    void cacheEvent(String type, String tag, String value, long timestamp, Map<String, String> specificEvent);

    /**
     * 强制刷新：上传事件文件和读取本地上传一次
     */
    void flush();

    /**
     * 设置缓存
     */
    void setCache(TimedCache cache);

    /**
     * 批量上报统计数据
     */
    void recordBeans(List<EventStatisticBean> beanList, boolean param1, boolean param2, String param3);
}
