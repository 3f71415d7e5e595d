/*
 * Records statistics events for one channel id and sends them either singly as encrypted requests
 * or in batches through a local file that is uploaded whole. A single event that fails goes back
 * into the in-memory pending queue. Under the Cache_Anyway_Remove_Later policy it instead stays in
 * the attached TimedCache until a success removes it. Pending and cached events reach a private
 * handler thread as lists, and that thread appends them, one serialized event per line, to
 * <statDir>/<id>_s_data.stat. The thread uploads the file on flush or once it outgrows
 * StatLimits.maxSize; the uploading flag allows one file upload at a time, and a successful upload
 * deletes the file.
 */
package com.jalrovik.stat;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovik.stat.db.EventStatisticBean;
import com.nearme.common.util.FileUtil;
import com.nearme.common.util.AppContextUtil;
import com.nearme.network.internal.NetworkResponse;
import com.nearme.transaction.TransactionListener;

import app.network.NetworkEngine;
import requestbody.FileRequestBody;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import cachestrategy.CacheControl;
import request.BaseRequest;
import network.crypto.EncryptedBody;
import network.crypto.ProtoStuffRequest;
import statconfig.StatConfig;
import logging.Logger;
import component.ComponentManager;

public class FileStatChannel implements StatChannel {
    protected String tag = "StatChannel";
    private String channelId;
    /**
     * Written after every event in writeEvents, so the file holds one record per line.
     */
    private String lineSeparator = "\r\n";
    /**
     * Status passed to onTransactionFailed when sendRequest refuses to send, because the isCtaPass
     * check fails or no network is available; uploadFile uses -1 instead for a missing or empty
     * file.
     */
    public static int failCode = 100;
    /**
     * Set once the first uploadEvent or cacheEvent has added the existing file's count to
     * eventCount, so that count is added only once per instance.
     */
    private boolean countLoaded;
    private TimedCache cache;
    /**
     * Events waiting to be written to the file; enqueue and flushPending lock on it so the size
     * check and the drain are not interleaved with other additions.
     */
    private final ConcurrentLinkedQueue<EventDto> pending = new ConcurrentLinkedQueue<EventDto>();
    private StatJsonSerializer serializer;
    private Looper looper;
    private Handler handler;
    private StatConfig config;
    /**
     * True from the start of a file upload until FileUploadListener gets its outcome; it blocks a
     * second upload and stops enqueue from posting batches meanwhile.
     */
    private boolean uploading = false;
    private String filePath = "";
    /**
     * Event uploads whose callbacks have not arrived yet; each listener removes itself on success
     * or failure.
     */
    private CopyOnWriteArrayList<EventUploadListener> inFlight;
    private FileUploadListener fileListener;
    public AtomicInteger uploadedBytes;
    public AtomicInteger successCount;
    public AtomicInteger eventCount;
    public AtomicInteger requestCount;
    public AtomicInteger responseCount;
    public AtomicInteger failureCount;
    /**
     * Upper bound in bytes for a file upload: 3145728 = 3 × 1024 × 1024. A larger file is not
     * sent; see uploadFile.
     */
    private static int maxFileSize = 3145728;

    {
        inFlight = new CopyOnWriteArrayList<>();
        fileListener = new FileUploadListener();
        uploadedBytes = new AtomicInteger(0);
        successCount = new AtomicInteger(0);
        eventCount = new AtomicInteger(0);
        requestCount = new AtomicInteger(0);
        responseCount = new AtomicInteger(0);
        failureCount = new AtomicInteger(0);
    }

    public FileStatChannel(String id, StatConfig config) {

        // Both are required: the id names the data file, and the config supplies the directory,
        // URLs and cache policy.
        if (TextUtils.isEmpty(id) || config == null) {
            throw new NullPointerException("id or config is null");
        }
        this.channelId = id;
        this.config = config;
        tag += "_" + id;
        // Each channel starts its own HandlerThread, so this channel's file writes and file-upload
        // triggers run in order on one thread.
        HandlerThread handlerThread = new HandlerThread(StatChannel.class.getSimpleName());
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new ChannelHandler(looper);
        // Sets filePath, which every later file operation reads.
        ensureFiles();
        serializer = new StatJsonSerializer();
    }

    private void uploadFileStream(final File file, TransactionListener<File> listener) {

        // The file goes out as an application/octet-stream body with gzip enabled. A 200 status
        // yields the file itself to the listener; any other status, or no response, yields null.
        BaseRequest<File> request = new BaseRequest<File>(1, getConfig().getFileUploadUrl()) {
            @Override
            public File parseNetworkResponse(NetworkResponse response) {
                if (response != null) {
                    int statusCode = response.statusCode;
                    response.close();
                    Logger.info(FileStatChannel.this.tag, "uploadStatFileStream: upload file statusCode = " + statusCode);
                    if (statusCode == 200) {
                        return file;
                    }
                } else {
                    Logger.info(FileStatChannel.this.tag, "uploadStatFileStream: response = null");
                }
                return null;
            }
        };
        // The body is attached inside this Runnable, so sendRequest builds it only after the
        // isCtaPass check has passed.
        sendRequest(new Runnable() {
            public void run() {
                request.setRequestBody(new FileRequestBody("application/octet-stream", file));
                request.setEnableGzip(true);
            }
        }, request, listener);
    }

    private void uploadEventRequest(final EventDto event, TransactionListener<Boolean> listener) {

        // A 200 status maps to true; any other status, or no response, maps to false. A reply can
        // therefore still reach onTransactionSucess with false.
        ProtoStuffRequest<Boolean> request = new ProtoStuffRequest<Boolean>(1, getConfig().getEventUploadUrl()) {
            @Override
            public Boolean parseNetworkResponse(NetworkResponse response) {
                if (response != null) {
                    int statusCode = response.statusCode;
                    Logger.info(FileStatChannel.this.tag, "uploadStatInTime: upload statusCode = " + statusCode);
                    response.close();
                    if (statusCode == 200) {
                        return true;
                    }
                } else {
                    Logger.info(FileStatChannel.this.tag, "uploadStatInTime: response = null");
                }
                return false;
            }
        };
        sendRequest(new Runnable() {
            public void run() {
                request.setCacheStragegy(CacheControl.ONLY_NETWORK);
                if (event != null) {
                    request.setRequestBody(new EncryptedBody(event));
                    // When the tags hold a "name" entry, its value is copied into a "stat" header.
                    if (event.getTags() != null && event.getTags().containsKey("name")) {
                        request.addHeader("stat", event.getTags().get("name"));
                    }
                }
                request.setEnableGzip(true);
            }
        }, request, listener);
    }

    /**
     * Common send path for file and event uploads, and the order matters. The isCtaPass check
     * comes first, so nothing is built before it passes; then the request is prepared, and only
     * then is network availability checked. Either refusal calls onTransactionFailed with failCode
     * synchronously on the caller's thread. requestCount counts only requests actually handed to
     * executeAsync.
     */
    private <T> void sendRequest(Runnable beforeSendRequest, BaseRequest<T> request, TransactionListener<T> listener) {

        if (!AppContextUtil.isCtaPass()) {
            Logger.info(tag, "isCtaPass: " + AppContextUtil.isCtaPass());
            listener.onTransactionFailed(-1, -1, failCode, null);
            return;
        }
        request.addExtra("TAG_NOT_MONITOR", "not_monitor");
        NetworkEngine networkEngine = (NetworkEngine) ComponentManager.getInstance(AppContextUtil.getContext()).getComponent("netengine");
        if (beforeSendRequest != null) {
            beforeSendRequest.run();
        }
        if (!networkEngine.isNetworkAvailable()) {
            listener.onTransactionFailed(-1, -1, failCode, null);
            return;
        }
        requestCount.incrementAndGet();
        networkEngine.executeAsync(request, listener);
    }

    /**
     * Called when a file upload ends, so events queued while the upload blocked batch writes are
     * posted as a type 2 message; an empty queue posts nothing.
     */
    private void flushPending() {
        synchronized (pending) {
            if (pending.size() > 0) {
                Message message = handler.obtainMessage(2);
                message.obj = drainQueue(pending);
                message.sendToTarget();
            }
        }
    }

    /**
     * Resolves the data file from config.getStatDir() and creates the directory and an empty file
     * when missing. An empty dir path throws; creation failures are only printed, so the channel
     * still starts, and ensureFile retries the file before each write.
     */
    private void ensureFiles() {

        String path = config.getStatDir();
        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException("stat dir path is null");
        }

        File dir = new File(path);
        if (!dir.exists()) {
            try {
                FileUtil.createDirectory(dir.getParent());
                dir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Example: statDir "/data/stat" and id "normal" give "/data/stat/normal_s_data.stat".
        filePath = path + File.separator + channelId + "_s_data.stat";
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads every event the TimedCache reports as pending and posts it to the handler to be
     * appended to the file; a null cache or an empty list posts nothing.
     */
    private void flushCache() {
        if (cache != null) {
            List<EventDto> list = cache.loadAll();
            if (list != null && list.size() > 0) {
                Message message = handler.obtainMessage(2);
                message.obj = list;
                message.sendToTarget();
            }
        }
    }

    /**
     * A missing or empty file fails with code -1. A file over maxFileSize is reported as a 200
     * success without being sent, so a listener that deletes on success drops that batch. Example:
     * a 4000000-byte file exceeds 3145728 and is handed back unsent.
     */
    protected void uploadFile(String path, TransactionListener<File> listener) {

        File file = new File(path);
        if (file.exists() && file.length() > 0) {

            Logger.info(tag, "uploadFile: upload file: " + file.getAbsolutePath());
            if (file.length() > maxFileSize) {
                Logger.debug(tag, "uploadFile: upload file too larger:" + file.length() + " max: " + maxFileSize);
                listener.onTransactionSucess(0, 0, 200, file);
                return;
            }
            uploadFileStream(file, listener);
            return;
        }
        listener.onTransactionFailed(-1, -1, -1, null);
    }

    /**
     * Starts a file upload only when none is running; FileUploadListener clears the flag on either
     * outcome.
     */
    public void uploadStatFile(String path) {
        if (!uploading) {
            uploading = true;
            uploadFile(path, fileListener);
        }
    }

    /**
     * Appends each event as one serialized line followed by "\r\n", in list order. ensureFile
     * first recreates the file, which a finished upload may have deleted. An I/O exception is
     * printed, and the list is not retried.
     */
    public void writeEvents(List<EventDto> data) {

        if (data == null || data.size() == 0) {
            return;
        }
        ensureFile();
        try {
            BufferedOutputStream bw = new BufferedOutputStream(new FileOutputStream(filePath, true));

            for (int i = 0; i < data.size(); i++) {
                bw.write(serialize(data.get(i)).getBytes());
                bw.write(lineSeparator.getBytes());
            }
            bw.flush();
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one event at once and counts it in eventCount. Under Cache_Anyway_Remove_Later the
     * event is first added to the TimedCache, and its key is kept in the listener so that a
     * success can remove it; without a cache the key is "".
     */
    @Override
    public void uploadEvent(String type, String tag, String value, long timestamp, Map<String, String> specificEvent) {

        EventDto event = createEvent(type, tag, value, timestamp, specificEvent);
        if (isDropped(event)) {
            return;
        }
        if (!countLoaded) {
            eventCount.addAndGet(countEvents());
            countLoaded = true;
        }

        eventCount.incrementAndGet();
        EventUploadListener uploadListener;
        if (config.getCachePolicy() == StatCachePolicy.Cache_Anyway_Remove_Later) {
            String key = (cache != null ? cache.add(event) : "");
            uploadListener = new EventUploadListener(key, event);
        } else {
            uploadListener = new EventUploadListener(event);
        }

        // Registered before sending, because sendRequest may call the failure callback
        // synchronously, which removes it again.
        inFlight.add(uploadListener);
        sendEvent(event, uploadListener);
    }

    /**
     * Queues the event for the file instead of sending it, counted as in uploadEvent; the
     * isDropped check happens later, inside enqueue.
     */
    @Override
    public void cacheEvent(String type, String tag, String value, long timestamp, Map<String, String> specificEvent) {
        EventDto event = createEvent(type, tag, value, timestamp, specificEvent);
        if (!countLoaded) {
            eventCount.addAndGet(countEvents());
            countLoaded = true;
        }
        eventCount.incrementAndGet();
        enqueue(event);
    }

    /**
     * Posts a type 1 message, so the handler thread drains pending into the file and then tries a
     * file upload.
     */
    @Override
    public void flush() {
        Message message = handler.obtainMessage(1);
        message.sendToTarget();
    }

    @Override
    public void setCache(TimedCache cache) {
        this.cache = cache;
    }

    @Override
    public void recordBeans(List<EventStatisticBean>beanList, boolean param1, boolean param2, String type) {

    }

    /**
     * Copies each non-empty tag value, with every "\n" replaced by "#", back into specificEvent,
     * so the caller's map changes and must be non-null and mutable; empty or null values stay as
     * they are. Example: {a="x\ny", b=""} becomes {a="x#y", b=""}. That same map, not a copy,
     * becomes the event's tags.
     */
    protected EventDto createEvent(String type, String tag, String value, long timestamp, Map<String, String> specificEvent) {

        Map<String, String> clearTag = new HashMap<>();
        for (String key : specificEvent.keySet()) {
            String value1 = specificEvent.get(key);
            if (!TextUtils.isEmpty(value1)) {
                clearTag.put(key, value1.replace("\n", "#"));
            }
        }
        specificEvent.putAll(clearTag);

        EventDto event = new EventDto();
        event.setEvent(type);
        event.setTags(specificEvent);
        event.setTimestamp(timestamp);
        event.setValue(value);

        return event;
    }

    public void ensureFile() {
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected StatConfig getConfig() {
        return config;
    }

    /**
     * Returns 0 when the file does not exist, as File.length does then.
     */
    public long getFileSize() {
        File file = new File(filePath);
        return file.length();
    }

    /**
     * Returns FileUtil.count of the data file, or 0 when it is missing; uploadEvent and cacheEvent
     * add this once to eventCount.
     */
    public int countEvents() {
        File file = new File(filePath);
        if (file.exists()) {
            return FileUtil.count(new File(filePath));
        }
        return 0;
    }

    /**
     * Adds the event, and once the queue holds StatLimits.maxCount or more with no file upload
     * running, drains it into a type 2 message. During an upload events keep piling up until
     * flushPending posts them.
     */
    public void enqueue(EventDto event) {
        if (isDropped(event)) {
            return;
        }

        synchronized (pending) {
            pending.add(event);
            if (pending.size() >= StatLimits.maxCount && !uploading) {
                Message message = handler.obtainMessage(2);
                message.obj = drainQueue(pending);
                message.sendToTarget();
            }
        }
    }

    protected String serialize(EventDto event) {
        return serializer.serialize(event);
    }

    /**
     * Polls at most as many items as the queue held on entry, so events added meanwhile stay for
     * the next drain, and null polls are skipped. Example: size 3 on entry with one item taken
     * elsewhere returns 2 events.
     */
    public List<EventDto> drainQueue(ConcurrentLinkedQueue<EventDto> queue) {
        List<EventDto> events = new ArrayList<>();
        int i = 0;
        int size = queue.size();
        while (i < size) {
            EventDto o = null;
            if (!queue.isEmpty() && queue.size() > 0) {
                o = queue.poll();
            }
            if (o != null) {
                events.add(o);
            }
            i++;
        }

        return events;
    }

    /**
     * Returns false here, so uploadEvent and enqueue keep every event; it is public and non-final,
     * so a subclass may override it.
     */
    public boolean isDropped(EventDto event) {
        return false;
    }

    /**
     * Single-event send hook; the default sends the event as an encrypted protostuff request.
     */
    protected void sendEvent(EventDto event, TransactionListener<Boolean> listener) {
        uploadEventRequest(event, listener);
    }

    /**
     * Callback for one single-event upload; cacheKey is set only under Cache_Anyway_Remove_Later
     * and names the event's TimedCache entry.
     */
    private class EventUploadListener implements TransactionListener<Boolean> {
        String cacheKey;
        EventDto event;

        public EventUploadListener(EventDto event) {
            this.event = event;
        }

        public EventUploadListener(String str, EventDto event) {
            this.event = event;
            this.cacheKey = str;
        }

        /**
         * Under Cache_Anyway_Remove_Later, a true result removes the cached entry, and every reply
         * reloads the cache into the file. Under other policies, a false result puts the event
         * back into pending. Each reply ends with flush(). result is unboxed here, so it must be
         * non-null.
         */
        @Override
        public void onTransactionSucess(int code, int url, Object obj, Boolean result) {
            responseCount.incrementAndGet();
            successCount.incrementAndGet();
            inFlight.remove(this);

            if (result == true) {

            }
            if (config.getCachePolicy() == StatCachePolicy.Cache_Anyway_Remove_Later) {
                if (result == true && cache != null) {
                    cache.removeUploaded(cacheKey);
                }
                flushCache();
            } else if (result == false) {
                Logger.debug(tag, "not response");
                enqueue(event);
            }

            flush();
        }

        /**
         * Also reached synchronously from sendRequest when the isCtaPass or network check fails.
         * Under the cache policy the event stays in the TimedCache and flushCache writes the cache
         * to the file; otherwise it is re-queued in pending.
         */
        @Override
        public void onTransactionFailed(int code, int url, Object obj, Object obj1) {
            failureCount.incrementAndGet();
            inFlight.remove(this);
            if (config.getCachePolicy() == StatCachePolicy.Cache_Anyway_Remove_Later) {
                flushCache();
            } else {
                enqueue(event);
            }
        }
    }

    /**
     * Ends a file upload: clears uploading on either outcome, then posts the events queued
     * meanwhile. On success the file is deleted.
     */
    private class FileUploadListener implements TransactionListener<File> {
        @Override
        public void onTransactionSucess(int i, int i1, Object o, File file) {
            uploading = false;
            // Counted before deletion, since the file is gone afterwards.
            uploadedBytes.addAndGet(FileUtil.count(file));
            if (file != null) {
                FileUtil.delete(file);
            }
            flushPending();
        }

        @Override
        public void onTransactionFailed(int i, int i1, Object o, Object o1) {
            uploading = false;
            flushPending();
        }
    }

    /**
     * Message 2 carries a list to append, then uploads the file if it exceeds StatLimits.maxSize.
     * Message 1 drains pending into the file and always attempts an upload, subject to the
     * uploading flag and uploadFile's size checks.
     */
    public class ChannelHandler extends Handler {
        public ChannelHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                if (msg.obj != null) {
                    writeEvents((List<EventDto>) msg.obj);
                }
                if (getFileSize() > StatLimits.maxSize) {
                    uploadStatFile(filePath);
                }
            } else if (msg.what == 1) {
                writeEvents(drainQueue(pending));
                uploadStatFile(filePath);
            }
        }
    }
}
