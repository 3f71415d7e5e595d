/*
 * Finds the activity that will receive FIDO2 client requests. It asks the package manager for
 * activities that handle the FIDO operation action with the fido2_client JSON type, hands their
 * ActivityInfo list to the inherited findComponent, and returns an explicit intent for the chosen
 * component.
 */
package fido2.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ActivityCommunicationBase extends FidoCommunication {
    public ActivityCommunicationBase(WeakReference<Context> weakReference) {
        super(weakReference);
    }

    @Override
    public final Intent createBaseIntent() {
        Intent intent = new Intent();
        intent.setAction("org.fidoalliance.intent.FIDO_OPERATION");
        intent.setType("application/fido.fido2_client+json");
        // Needs contextRef to still hold a context; the query passes no flags.
        List<ResolveInfo> queryIntentActivities = super.contextRef.get().getPackageManager().queryIntentActivities(intent, 0);
        Fido2Log.info("CommunicationIntent", "initCommunicationIntent size=" + (queryIntentActivities != null ? queryIntentActivities.size() : 0));
        // No match, or a null list, yields null instead of an intent, as does findComponent
        // returning null below.
        if (queryIntentActivities == null || queryIntentActivities.size() == 0) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            arrayList.add(resolveInfo.activityInfo);
        }
        ComponentName findComponent = findComponent(arrayList);
        if (findComponent == null) {
            Fido2Log.info("CommunicationIntent", "ComponentName Null");
            return null;
        }
        Fido2Log.info("CommunicationIntent", findComponent.toString());
        intent.setComponent(findComponent);
        return intent;
    }
}
