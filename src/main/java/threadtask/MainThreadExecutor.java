/*
 * Singleton that runs Callables on the main looper by carrying each one in a Message. Return
 * values are discarded and any throwable from call is swallowed. The holder class creates the
 * instance on the first getInstance call.
 */
package threadtask;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;

/**
 * 在主线程运行Callable
 */
public class MainThreadExecutor {

    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object callable  = msg.obj;
            // post is the only sender, so obj is either the posted Callable or null; null is
            // skipped.
            if(callable != null) {
                try {
                    ((Callable) msg.obj).call();
                }catch (Throwable e) {
                    //do nothing
                }
            }
        }
    };

    private static class InstanceHolder {
        private static final MainThreadExecutor instance = new MainThreadExecutor();
    }

    public static MainThreadExecutor getInstance() {
        return MainThreadExecutor.InstanceHolder.instance;
    }

    public void post(Callable runnable) {
        // Message.obtain(handler) returns a pooled message already targeted at mainHandler, so
        // sendToTarget delivers it there.
        Message msg  = Message.obtain(mainHandler);
        msg.obj = runnable;
        msg.sendToTarget();
    }

    private MainThreadExecutor() {

    }
}
