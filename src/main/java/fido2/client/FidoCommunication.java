/*
 * Base for talking to an external FIDO service through Intents: subclasses supply the base Intent
 * and the transport in sendRequest, while buildIntent adds per-request extras to a copy of that
 * Intent. The context is held through a weak reference, so this object does not keep it alive, and
 * timeoutSeconds is a setting that subclasses read when waiting.
 */
package fido2.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;

import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.osec.communication.Operation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 访问External Service进行FIDO处理的基础类
 */
public abstract class FidoCommunication {
    public final WeakReference<Context> contextRef;
    public final Intent baseIntent;
    public long timeoutSeconds = 60L;

    public FidoCommunication(WeakReference<Context> contextRef) {
        this.contextRef = contextRef;
        // createBaseIntent is called here, before subclass field initializers run, so overrides
        // must not rely on subclass fields.
        this.baseIntent = createBaseIntent();
    }

    public abstract ClientResult sendRequest(
        int requestId,
        String message,
        Operation operation) throws Fido2Exception;

    public abstract Intent createBaseIntent();

    public static ComponentName findComponent(ArrayList components) {
        if (components.isEmpty()) {
            return null;
        }
        Fido2Log.info("Fido2Communication", "extractComponent debug false");
        ComponentName result = null;
        // Keeps the last component whose app has the system flag; for example, [user A, system B,
        // system C] gives C, and a list with no system app gives null.
        for (ComponentInfo component : (ArrayList<ComponentInfo>) components) {
            boolean system = (component.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (system) {
                result = new ComponentName(component.packageName, component.name);
            } else {
                new ComponentName(component.packageName, component.name);
            }
        }
        return result;
    }

    public final Intent buildIntent(int requestId, String message, Operation operation) {
        // The base Intent is cloned so that each request's extras never land on the shared base
        // Intent.
        Intent intent = (Intent) this.baseIntent.clone();
        intent.putExtra("requestid", requestId);
        intent.putExtra("message", message);
        intent.putExtra("operation", operation.name);
        intent.putExtra("versionCode", 232);
        return intent;
    }

    public final void setTimeoutSeconds(long timeoutSeconds) {
        Fido2Log.info("Fido2Communication", "setTimeoutSeconds timeoutSeconds="
            + timeoutSeconds);
        this.timeoutSeconds = timeoutSeconds;
    }
}
