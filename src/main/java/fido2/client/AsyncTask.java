/*
 * Base of the FIDO2 request tasks: start hands the task to params.executor, or to a new
 * TaskController's executor when none was set, and the executor calls the subclass's run. The
 * shown subclasses call validate, then selectApiClient, then one of the notify methods, which post
 * the callback onto the main thread.
 */
package fido2.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.Fido2Sdk;
import com.normelia.fido2sdk.Fido2SdkStatus;

import app.fido.Fido2Service;
import fido2.api.Fido2Request;
import fido2.api.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executor;

/** One SDK request run off the main thread; its single answer reaches the callback on the main thread. */
public abstract class AsyncTask<T> implements Runnable {
    public static class AsyncParams<K, T> {
        /**
         * Held weakly so a pending task does not keep an activity alive; validate rejects it once
         * it has been collected.
         */
        public final WeakReference<Context> context;
        public Fido2Sdk.Mode mode;
        public Fido2Request request;
        public List<Fido2Service> apiClients;
        public boolean showUi;
        public Executor executor;

        public AsyncParams(Context context) {
            this.context = new WeakReference<>(context);
        }
    }

    public final AsyncParams<?, T> params;
    private final ResultCallback<T> callback;
    /**
     * Bound to the main looper at construction, so tasks can be built on any thread and still
     * answer on the main one.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public AsyncTask(AsyncParams<?, T> params, ResultCallback<T> callback) {
        this.params = params;
        this.callback = callback;
    }

    public final void start() {
        Executor executor = params.executor != null ? params.executor : new TaskController().executor;
        executor.execute(this);
    }

    public void validate() throws Fido2Exception {
        Fido2SdkStatus s = Fido2SdkStatus.ERROR_REQUEST_PARAMETER;
        if (params.context.get() == null) throw new Fido2Exception(s.getCode(), s.getMessage("context is null"));
        // Subclass validate overrides call getOptions after this, relying on request being
        // non-null here.
        if (params.request == null || params.request.getOptions() == null) throw new Fido2Exception(s.getCode(), s.getMessage("request is null"));
    }

    /** The first client that is available on this device; none gives NO_SUPPORT. */
    public final Fido2Service selectApiClient() throws Fido2Exception {
        // A caller-supplied list wins over the defaults; an empty list throws NO_SUPPORT without
        // asking the defaults.
        List<Fido2Service> clients = params.apiClients != null ? params.apiClients : new TaskController().apiClients;
        for (Fido2Service client : clients) {
            if (client.isAvailable(params.context)) return client;
        }
        Fido2SdkStatus s = Fido2SdkStatus.NO_SUPPORT;
        throw new Fido2Exception(s.getCode(), s.getMessage("no FIDO2 client"));
    }

    public final void notifySuccess(T result) {
        main.post(() -> callback.onSuccess(result));
    }

    public final void notifyFailure(int code, String message) {
        main.post(() -> callback.onFailure(code, message));
    }

    /** Reports a failure of run(): SDK errors keep their code, others become SDK_ERROR. */
    public final void notifyError(Exception e) {
        Fido2Log.error("AsyncTask", String.valueOf(e));
        // For example, a Fido2Exception from validate keeps the ERROR_REQUEST_PARAMETER code,
        // while a NullPointerException becomes SDK_ERROR with its text.
        if (e instanceof Fido2Exception) {
            notifyFailure(((Fido2Exception) e).getErrorCode(), e.getMessage());
        } else {
            Fido2SdkStatus s = Fido2SdkStatus.SDK_ERROR;
            notifyFailure(s.getCode(), s.getMessage(e.toString()));
        }
    }
}
