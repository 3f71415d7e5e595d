// Stand-in for the app market library's download service (not served). Downloads run in the app
// market, which is not installed here: support() is false, and a download that is started anyway
// is reported to the listeners as FAILED.
package com.cdo.oaps.api.download;

import android.content.Context;

import com.cdo.oaps.api.callback.Callback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadApi {
    public static final int ERROR_NOT_INSTALLED = -1;
    private static final DownloadApi INSTANCE = new DownloadApi();

    private final List<IDownloadIntercepter> listeners = new CopyOnWriteArrayList<>();
    private DownloadConfig config;
    private boolean debuggable;

    public static DownloadApi getInstance() {
        return INSTANCE;
    }

    public DownloadApi init(Context context, DownloadConfig config) {
        this.config = config;
        return this;
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public boolean support() {
        return false;
    }

    public void register(IDownloadIntercepter listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void register(IDownloadIntercepter listener, Callback callback) {
        register(listener);
    }

    public void unRegister(IDownloadIntercepter listener) {
        listeners.remove(listener);
    }

    public void start(DownloadParams params) {
        DownloadInfo info = new DownloadInfo(params.pkgName, DownloadStatus.FAILED.index(), 0f, 0, 0, ERROR_NOT_INSTALLED);
        for (IDownloadIntercepter listener : listeners) {
            listener.onChange(info);
        }
    }

    public void pause(String pkgName) {
    }

    public void cancel(String pkgName) {
    }

    public void sync(String pkgName) {
    }
}
