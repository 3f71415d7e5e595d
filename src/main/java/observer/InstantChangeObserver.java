/*
 * One-shot content observer. When the watched uri changes, it queries that uri, converts the
 * cursor to a map and passes it with the stored params to the RouterClient's response and auth
 * callbacks. It then unregisters itself. Notifications run on a shared background handler thread,
 * which is created lazily and recreated if it has died.
 */
package observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Map;

import router.RouterClient;

import provider.ContentQuery;
import provider.CursorMapper;

public class InstantChangeObserver extends ContentObserver {
    private Context context;
    private Uri uri;
    private Map<String, Object> params;

    /**
     * Guards lazy creation of the handler thread and handler that all instances share.
     */
    private static final Object lock = new Object();
    private static HandlerThread handlerThread;
    private static Handler handler;

    private RouterClient callback;
    public InstantChangeObserver(Context context, Map<String, Object> params, RouterClient callback, Uri insertUri) {
        // The handler passed to super decides which thread onChange is delivered on.
        super(getHandler());
        this.context = context;
        this.params = params;
        this.callback = callback;
        this.uri = insertUri;
    }

    protected static Handler getHandler() {
        synchronized (lock) {
            // A dead or never-started thread is replaced, and observers created afterwards share
            // the new looper.
            if (handlerThread == null || !handlerThread.isAlive()) {
                handlerThread = new HandlerThread("instant_callback");
                handlerThread.start();
                Looper looper = handlerThread.getLooper();
                // getLooper returns null only if the thread is no longer alive; in that case the
                // handler falls back to the calling thread's looper.
                if (looper != null) {
                    handler = new Handler(looper);
                } else {
                    handler = new Handler();
                }
            }
            return handler;
        }
    }

    // Forwards to the Uri variant with the watched uri; without one the observer just unregisters
    @Override
    public void onChange(boolean selfChange) {
        if (uri != null) {
            onChange(selfChange, uri);
        } else {
            if (context != null) {
                context.getContentResolver().unregisterContentObserver(this);
            }
        }
    }

    // Delivers the result for the watched uri once, then unregisters
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Changes to other uris are ignored and leave the observer registered.
        if (this.uri != null && this.uri.equals(uri)) {
            if (context != null) {
                if (callback != null) {
                    Cursor cursor = ContentQuery.query(context, uri);
                    Map<String, Object> res = CursorMapper.toMap(cursor);
                    // Both callbacks receive the same params and result map, with the response
                    // callback called first.
                    callback.onResponseResult(params, res);
                    callback.onAuthResult(params, res);
                }
                // Unregistering happens even without a callback, so a matching change is handled
                // only once.
                context.getContentResolver().unregisterContentObserver(this);
            }
        }
    }
}
