/*
 * Opens a screen by ARouter path from an activity, copying an optional bundle, transition, flags
 * and request code onto the Postcard before navigating.
 */
package com.oplus.pay.bank.util;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

@Deprecated
public class RouterUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void navigate(Activity activity, String path, Bundle bundle) {
        if (!PatchProxy.proxy(new Object[]{activity, path, bundle}, null, changeQuickRedirect, true, 1070, new Class[]{Activity.class, String.class, Bundle.class}, Void.TYPE).isSupported) {
            // Zeros for both animations, the request code and the flags mean no transition, no
            // extra flags and a navigation without a result.
            navigateWithOptions(activity, path, bundle, 0, 0, 0, 0);
        }
    }

    public static void navigateWithOptions(Activity activity, String path, Bundle bundle, int enterAnim, int exitAnim, int requestCode, int flags) {
        // A null activity turns the call into a no-op.
        if (!PatchProxy.proxy(new Object[]{activity, path, bundle, new Integer(enterAnim), new Integer(exitAnim), new Integer(requestCode), new Integer(flags)}, null, changeQuickRedirect, true, 1074, new Class[]{Activity.class, String.class, Bundle.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported && activity != null) {
            Postcard postcard = com.alibaba.android.arouter.launcher.ARouter.getInstance().build(path);
            if (bundle != null) {
                postcard.with(bundle);
            }
            // A transition applies only when both animation ids are positive; for example, 0 with
            // a positive exit id gives none.
            if (enterAnim > 0 && exitAnim > 0) {
                postcard.withTransition(enterAnim, exitAnim);
            }
            postcard.addFlags(flags);
            // A positive request code starts the target for a result; zero or a negative value
            // uses the overload without one.
            if (requestCode > 0) {
                postcard.navigation(activity, requestCode);
            } else {
                postcard.navigation(activity);
            }
        }
    }
}
