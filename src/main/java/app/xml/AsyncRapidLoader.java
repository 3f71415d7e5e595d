/*
 * Builds rapid views off the main thread and delivers each result to a callback on the main
 * thread. Each asyncLoad call packs its arguments into a request and puts it on the queue of one
 * worker thread that all loader instances share. The worker takes requests one at a time, tries to
 * inflate each, then posts it to the Handler of the loader that queued it. That handler runs on
 * the main looper, loads the view itself if the background attempt left none, calls the listener,
 * and then wipes the request.
 */
package app.xml;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidActionListener;
import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import engine.AttributeValue;
import app.modules.PublicApi;
import concurrent.executor.BackgroundExecutor;
import logging.Logger;

public class AsyncRapidLoader {

    /**
     * Carries one call's arguments to the worker and back; the worker fills view, or the main
     * thread fills it if the background attempt fails.
     */
    private static class InflateRequest {

        IRapidActionListener actionListener;

        Context ctx;

        /**
         * The loader whose handler gets the finished request, so results return through the
         * instance that queued them.
         */
        AsyncRapidLoader owner;

        OnInflateFinishedListener listener;
        Map<String, AttributeValue> bindings;

        String templateName;

        /**
         * Stays null when background inflation throws, which is the signal for the main thread to
         * load the view again.
         */
        IRapidView view;

        Class viewClass;

        InflateRequest() {
        }
    }

    public interface OnInflateFinishedListener {

        /**
         * Called on the main thread when the inflation of an asynchronous rapid view has finished.
         */
        void onInflateFinished(Context ctx, String templateName, IRapidView view);
    }

    private static class InflateWorker extends Thread {

        /**
         * The instance, and so the started thread, is created only when getInstance first reads
         * this field, and class initialization makes that happen once.
         */
        private static class InstanceHolder {

            private static final InflateWorker instance = new InflateWorker();
        }

        /**
         * Bounded to 10 waiting requests and shared by every loader.
         */
        private final ArrayBlockingQueue<InflateRequest> queue;

        /**
         * Runs on the main thread after the listener returns, so a delivered request no longer
         * holds the context, listeners, bindings or view.
         */
        private void clearRequest(InflateRequest inflateRequest) {
            inflateRequest.listener = null;
            inflateRequest.actionListener = null;
            inflateRequest.owner = null;
            inflateRequest.ctx = null;
            inflateRequest.templateName = null;
            inflateRequest.viewClass = null;
            inflateRequest.bindings = null;
            inflateRequest.view = null;
        }

        /**
         * put blocks whichever thread called asyncLoad while 10 requests are waiting; an interrupt
         * during that wait becomes an unchecked exception and the request is not queued.
         */
        private void enqueue(InflateRequest inflateRequest) {
            try {
                queue.put(inflateRequest);
            } catch (InterruptedException e) {
                throw new RuntimeException("Failed to enqueue async inflate request", e);
            }
        }

        private void inflateNext() {
            InflateRequest inflateRequest;
            try {
                inflateRequest = queue.take();
            } catch (InterruptedException e) {
                // An interrupted wait skips this round without a request, and run simply calls
                // again.
                return;
            }
            try {
                inflateRequest.view = RapidViewLoader.inflate(inflateRequest.templateName, BackgroundExecutor.getExecutor(), inflateRequest.ctx, inflateRequest.viewClass,
                        inflateRequest.bindings, inflateRequest.actionListener, true);
            } catch (RuntimeException e) {
                Logger.warn("AsyncRapidLoader", "Failed to inflate resource in the background! Retrying on the UI thread", e);
            }

            // Hand the request to the main thread, which inflates again if the background attempt failed
            Message.obtain(inflateRequest.owner.handler, 0, inflateRequest).sendToTarget();
        }

        private InflateWorker() {
            queue = new ArrayBlockingQueue(10);
            // Starting here means the thread runs as soon as the holder class initializes.
            start();
        }

        @Override
        public void run() {
            // The loop has no exit, so the worker keeps serving requests for as long as the
            // process runs.
            do {
                inflateNext();
            } while (true);
        }
    }

    private static InflateWorker getInstance() {
        return InflateWorker.InstanceHolder.instance;
    }

    private final Handler handler;

    private final InflateWorker worker;

    public AsyncRapidLoader() {
        Handler.Callback callback = new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                InflateRequest request = (InflateRequest) message.obj;

                // For example, if inflate threw on the worker, view is null here and the same
                // arguments are loaded synchronously on the main thread.
                if (request.view == null) {
                    request.view = RapidViewLoader.load(request.templateName, BackgroundExecutor.getExecutor(), request.ctx, request.viewClass, request.bindings, request.actionListener);
                }

                request.listener.onInflateFinished(request.ctx, request.templateName, request.view);
                AsyncRapidLoader.this.worker.clearRequest(request);

                // Returning true marks the message as handled by this callback.
                return true;
            }
        };
        // Binding to the main looper makes callbacks run on the main thread whichever thread built
        // this loader.
        handler = new Handler(Looper.getMainLooper(), callback);
        worker = getInstance();
    }

    /**
     * Kick off an asynchronous inflate request.
     */
    @PublicApi
    public void asyncLoad(Context context, String templateName, Class viewClass, OnInflateFinishedListener onInflateFinishedListener) {
        // Passes null bindings, and the next overload adds a null action listener.
        asyncLoad(context, templateName, viewClass, null, onInflateFinishedListener);
    }

    /**
     * Kick off an asynchronous inflate request.
     */
    @PublicApi
    public void asyncLoad(Context context, String templateName, Class viewClass, Map<String, AttributeValue> map, OnInflateFinishedListener onInflateFinishedListener) {
        asyncLoad(context, templateName, viewClass, map, onInflateFinishedListener, null);
    }

    /**
     * Kick off an asynchronous inflate request.
     *
     * @param onInflateFinishedListener invoked on the main thread once inflation is complete; must not be null
     */
    @PublicApi
    public void asyncLoad(Context context, String templateName, Class viewClass, Map<String, AttributeValue> map, OnInflateFinishedListener onInflateFinishedListener, IRapidActionListener rapidActionListener) {
        // Checking here fails on the caller's thread at call time rather than later on the main
        // thread when the result arrives.
        if (onInflateFinishedListener == null) {
            throw new NullPointerException("OnInflateFinishedListener argument may not be null!");
        } else {
            InflateRequest inflateRequest = new InflateRequest();
            inflateRequest.ctx = context;
            inflateRequest.owner = this;
            inflateRequest.templateName = templateName;
            inflateRequest.viewClass = viewClass;
            inflateRequest.bindings = map;
            inflateRequest.listener = onInflateFinishedListener;
            inflateRequest.actionListener = rapidActionListener;
            worker.enqueue(inflateRequest);
            return;
        }
    }
}
