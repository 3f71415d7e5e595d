/*
 * Opens a deep link in the app that resolves it. The URI is resolved to a package, a blacklisted
 * package is refused with a toast, and otherwise a VIEW intent bound to that package is started.
 * Each failure path only logs and returns, and any throwable is caught and logged.
 */
package deeplink2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.oplus.pay.R;

import app.safe.SafeHelper;
import resolver.PackageResolver;
import log.LogHelper;

public class DeepLinkLauncher {

    public static void launch(Context context, Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            LogHelper.log("AppJumperHelper", "DeepLink URI is empty");
            return;
        }

        try {
            Pair<Boolean, String> validatePair = PackageResolver.resolve(context, uri.toString());
            // A false first element ends the launch; otherwise the second element is the package
            // name to launch.
            if (!validatePair.first) {
                LogHelper.log("AppJumperHelper", "Target app is not installed");
                return;
            }

            String pkgName = validatePair.second;
            if (SafeHelper.isPkgBlackListed(pkgName)) {
                LogHelper.log("AppJumperHelper", "Target app is in blacklist, launch denied");
                Toast.makeText(context, R.string.web_container_sdk_engine_link_warn_v2, Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // Setting the package limits delivery to the checked package, so no other app matching
            // the URI can receive the intent.
            intent.setPackage(pkgName);
            // A non-Activity context has no task to launch into, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable th) {
            LogHelper.logError("AppJumperHelper", "DeepLink launch exception", th);
        }
    }
}
