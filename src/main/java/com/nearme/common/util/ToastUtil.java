/*
 * Shows toast messages from any thread through one shared instance obtained with getInstance. Each
 * request is posted to a private HandlerThread, which reuses one Toast, sets its text and
 * duration, adds lock-screen window flags while the keyguard is locked, and shows it 50 ms later.
 * A new request drops any requests and delayed shows still queued, so a burst of calls ends with
 * the latest message.
 */
package com.nearme.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ToastUtil {
    /**
     * The Context passed on the first getInstance call picks the context; later arguments are
     * ignored.
     */
    public static SingletonHolder<ToastUtil, Context> holder = new SingletonHolder<ToastUtil, Context>() {
        @Override
        protected ToastUtil create(Context context) {
            return new ToastUtil(context);
        }
    };

    private Handler handler = null;
    private Toast toast = null;
    private Toast emptyToast = null;
    /**
     * An empty array serves only as a monitor for the toast fields.
     */
    private byte[] lock = new byte[0];
    private HandlerThread handlerThread = new HandlerThread("ToastUtil");
    private Context context;

    public static ToastUtil getInstance(Context context) {
        return holder.getInstance(context);
    }

    @SuppressLint("ShowToast")
    private ToastUtil(Context ctx) {
        if (ctx == null) {
            context = AppContextUtil.getAppContext();
        } else {
            // Keeping the application context avoids holding an activity for the life of the
            // singleton.
            context = ctx.getApplicationContext();
        }
        handlerThread.start();
        // The handler runs on the started thread's looper, so toasts are created and shown off the
        // caller's thread.
        handler = new Handler(handlerThread.getLooper());
    }

    private static WindowManager.LayoutParams getWindowParams(Toast toast) {

        Class<?> clazz = toast.getClass();
        try {
            // Toast's getWindowParams is not public, so it is reached by reflection; any failure
            // returns null and the flags are skipped.
            Method method = clazz.getDeclaredMethod("getWindowParams");
            method.setAccessible(true);
            return (WindowManager.LayoutParams) method.invoke(toast);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;

    }

    private void cancelToast(Toast toast) {
        if (toast != null) {
            toast.cancel();
        }
    }

    private void ensureToasts(Context context) {
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }

        if (emptyToast == null) {
            emptyToast = new Toast(context);
        }
    }

    private void applyWindowFlags(Toast toast) {
        if (KeyguardHelper.isKeyguardLocked(AppContextUtil.getAppContext())) {
            WindowManager.LayoutParams params = getWindowParams(toast);
            if (params != null) {
                int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                // This replaces the window's existing flags rather than adding to them.
                params.flags = flags;
            }
        }
    }

    public void postToast(final String msg, final int duration) {
        // Passing null removes every pending callback and message on this handler, including a
        // previous delayed show.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {

                synchronized (lock) {
                    ensureToasts(AppContextUtil.getAppContext());
                    // Cancelling first hides anything still showing before the shared toast is
                    // reused.
                    cancelToast(emptyToast);
                    cancelToast(toast);
                    toast.setText(msg);
                    toast.setDuration(duration);
                    applyWindowFlags(toast);
                }

                // The show runs outside the lock, 50 ms after the update.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.show();
                    }
                }, 50);

            }
        });
    }

    public void showWithContext(Context c, String msg, int duration) {
        postToast(msg, duration);
    }

    public void showShort(String msg) {
        this.showWithDuration(msg, Toast.LENGTH_SHORT);
    }

    public void showWithDuration(String msg, int duration) {
        this.showWithContext(context, msg, duration);
    }
}
