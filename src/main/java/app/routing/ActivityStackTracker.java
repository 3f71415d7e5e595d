/*
 * Keeps a stack of the app's activities in creation order once register has hooked its lifecycle
 * callbacks into the Application. Each creation pushes a weak reference, and each destruction
 * scans from the top and removes the entry for that instance. Weak references keep the stack from
 * holding activities alive. Push and pop are synchronized on the tracker.
 */
package app.routing;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class ActivityStackTracker {

    // Activity 栈，元素为 WeakReference
    private final Stack<WeakReference<Activity>> activities = new Stack<>();

    // 生命周期回调实例
    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        // Only activities created after register runs are pushed, so any created earlier never
        // appear in the stack.
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            pushActivity(activity);
        }
        @Override public void onActivityDestroyed(Activity activity) {
            popActivity(activity);
        }
        // 其他回调方法为空实现
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    };

    // 入栈操作
    private synchronized void pushActivity(Activity activity) {
        if (activity == null) return;
        activities.push(new WeakReference<>(activity));
    }

    // 从栈顶起移除与传入实例相同的 Activity
    private synchronized void popActivity(Activity activity) {
        if (activity == null) return;
        // Scans from the top and removes the entry that holds the destroyed instance itself.
        for (int i = activities.size() - 1; i >= 0; i--) {
            try {
                WeakReference<Activity> ref = activities.get(i);
                if (ref == null) continue;
                Activity current = ref.get();
                // Entries whose activity has been collected are skipped but left in the stack.
                if (current == null) continue;
                // Compares by instance identity.
                if (current == activity) {
                    activities.remove(i);
                    // Returning here removes only the topmost entry matching this instance.
                    return;
                }
            } catch (Exception e) {
            }
        }
    }

    // 注册到 Application
    public void register(Application app) {
        // With a null app nothing is registered, and the stack stays empty.
        if (app != null) {
            app.registerActivityLifecycleCallbacks(callbacks);
        }
    }
}
