/*
 * Starts an activity from an Intent, optionally limited to one package. launch starts it without
 * checking, while launchIfResolvable first asks the package manager for a matching activity and
 * returns false without starting if there is none. Both add FLAG_ACTIVITY_NEW_TASK when the
 * context is not an Activity. Both first let PatchProxy.proxy take over the call.
 */
package intent.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class IntentLauncher {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void launch(Context context, Intent intent, String packagename) {
        // If the proxy reports the call as supported, the whole body is skipped.
        if (PatchProxy.proxy(new Object[]{context, intent, packagename}, null, changeQuickRedirect, true, 6643, new Class[]{Context.class, Intent.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null or empty package name leaves the intent's target package unchanged.
        if (!TextUtils.isEmpty(packagename)) {
            intent.setPackage(packagename);
        }
        // Starting from a non-activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // With no resolvability check, startActivity throws ActivityNotFoundException when nothing
        // handles the intent. launchIfResolvable avoids that case.
        context.startActivity(intent);
    }

    public static boolean launchIfResolvable(Context context, Intent intent, String packageName) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, intent, packageName}, null, changeQuickRedirect, true, 6644, new Class[]{Context.class, Intent.class, String.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            // The proxy's boxed result is returned in place of the checks below.
            return ((Boolean) proxy.result).booleanValue();
        }
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        // The package is set before resolving, so the lookup only considers activities in that
        // package.
        if (intent.resolveActivity(context.getApplicationContext().getPackageManager()) == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
