/*
 * Holds items in memory by key until a timer persists them. The first add that stores an item
 * starts the timer, which then hands a snapshot to persist on a fixed period and drops the
 * persisted entries. Subclasses supply keyOf, persist, loadAll and removeUploaded.
 */
package com.jalrovik.stat;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 1、统计模块中事件发生的时候，同时会为其建立本地存储的临时缓存。这些临时缓存按照策略会持久化到统计存储文件中或者立刻上传至服务器<br>
 * 2、调用add实现事件的存储，<br>
 * 3、调用removeUploaded例如:成功上传服务器之后，实现事件的删除<br>
 * 4、独立的实现{@link #persist(Map)}实现缓存的持久化<br>
 * 5、该类的实现参考{@link StatFileStore}
 *
 */
public abstract class TimedCache<T> {
    private static AtomicInteger pendingCount = new AtomicInteger(0);
    private final ConcurrentHashMap<String, T> cache = new ConcurrentHashMap<>();
    private final AtomicBoolean scheduleNeeded = new AtomicBoolean(true);
    /**
     * Milliseconds: the first persist runs 2000 ms after the timer starts, then every 1500 ms.
     */
    private int flushPeriod = 1500;
    private int flushDelay = 2000;
    private FlushTask flushTask;
    private Timer timer;

    {
        timer = new Timer();
    }


    /**
     * 由定时任务调用，传入当前缓存的事件，调用后缓存会被清空
     * @param cacheStore
     */
    protected abstract void persist(Map<String, T> cacheStore);

    /**
     * 返回待上传的事件
     */
    protected abstract List<T> loadAll();

    /**
     * 实现事件的删除
     * @param key 事件上报完毕之后，移除
     */
    public abstract void removeUploaded(String key);

    // t的映射需要注意同一个虚拟机实例中的唯一
    protected abstract String keyOf(T t);

    /**
     *  实现事件的存储
     */
    public String add(T t) {
        // A null item returns ""; an item with an empty key is not stored, but that key is still
        // returned.
        if (t != null) {
            String key = keyOf(t);
            if (!TextUtils.isEmpty(key)) {
                cache.put(key, t);
                scheduleFlush();
            }
            return key;
        }
        return "";
    }


    /**
     * 删除事件
     * @param key 主键
     */
    protected boolean remove(String key) {
        if (!TextUtils.isEmpty(key) && cache.containsKey(key)) {
            cache.remove(key);
            return true;
        }
        return false;
    }

    // 没有启动定时器——启动定时器开始计时，在flushDelay之后/flushPeriod之后每次执行一次，持久化缓存数据。
    private void scheduleFlush() {
        // scheduleNeeded is never set back to true, so only the first storing add starts a timer;
        // the initializer's timer is cancelled first, which ends its thread.
        if (scheduleNeeded.get()) {
            timer.cancel();
            timer = new Timer();
            flushTask = new FlushTask();
            timer.schedule(flushTask, flushDelay, flushPeriod);
            scheduleNeeded.set(false);
        }
    }

    /**
     * 定时持久化缓存
     */
    private final class FlushTask extends TimerTask {
        public FlushTask() {
        }

        /**
         * Runs on the Timer thread. persist receives a copy of the map, and the copied entries
         * are removed from the map right afterwards.
         */
        @Override
        public void run() {
            if (!cache.isEmpty()) {
                Map<String, T> snapshot = new HashMap<>(cache);
                persist(snapshot);
                for (Map.Entry<String, T> e : snapshot.entrySet()) {
                    // The two-argument remove drops an entry only if it still holds the persisted
                    // object, so an item re-added under the same key during persist stays for the
                    // next run.
                    cache.remove(e.getKey(), e.getValue());
                }
                pendingCount.set(0);
            }
        }
    }

}
