/*
 * Checks runtime permissions and asks the system only for those not yet granted, keeping one
 * pending callback until the host activity forwards the result with the same request code. A
 * request whose permissions are all granted answers at once without a dialog. The result ends in
 * onGranted or in onDenied with the refused names.
 */
package com.jalrovik.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Runtime permissions for the page container: granted ones answer at once, the rest are asked for. */
public class PermissionUtils {
    public static final int REQUEST_CODE = 10050;
    private static final PermissionUtils INSTANCE = new PermissionUtils();
    /**
     * One slot: a second request before the result replaces the first callback, which then gets no
     * answer.
     */
    private RequestPermissionCallBack pending;

    public interface RequestPermissionCallBack {
        void onGranted();
        void onDenied(String[] permissions);
    }

    public abstract static class RequestPermissionCallBackWithWeakRef implements RequestPermissionCallBack {
        /**
         * Weak, so a callback left in pending does not keep the activity reachable.
         */
        protected final WeakReference<Activity> activityRef;

        public RequestPermissionCallBackWithWeakRef(Activity activity) { activityRef = new WeakReference<>(activity); }
    }

    public static PermissionUtils getInstance() { return INSTANCE; }

    public void doRequestPermission(Activity activity, String[] permissions, RequestPermissionCallBack callBack) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            callBack.onGranted();
            return;
        }
        pending = callBack;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /** The host activity hands its permission result here. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) return;
        RequestPermissionCallBack callBack = pending;
        // Cleared before the callback runs, so the callback can start a new request.
        pending = null;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        }
        // An empty result, as when the request is cancelled, denies every requested name; asking
        // CAMERA and LOCATION with only LOCATION refused gives onDenied([LOCATION]).
        if (grantResults.length == 0) callBack.onDenied(permissions);
        else if (denied.isEmpty()) callBack.onGranted();
        else callBack.onDenied(denied.toArray(new String[0]));
    }
}
