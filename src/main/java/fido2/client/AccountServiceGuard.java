/*
 * Throws SDK_ERROR when a weak reference is null or cleared; the three named checks all share
 * check, so each reports "context is null".
 */
package fido2.client;

import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.Fido2SdkStatus;

import java.lang.ref.WeakReference;

/** Fails a request whose context or activity has been collected. */
public final class AccountServiceGuard {
    public static void check(WeakReference<?> ref) throws Fido2Exception {
        // A null reference fails the same way as a referent that has been collected.
        if (ref == null || ref.get() == null) {
            Fido2SdkStatus s = Fido2SdkStatus.SDK_ERROR;
            throw new Fido2Exception(s.getCode(), s.getMessage("context is null"));
        }
    }

    public static void checkContext(WeakReference<?> ref) throws Fido2Exception { check(ref); }

    public static void checkReference(WeakReference<?> ref) throws Fido2Exception { check(ref); }

    public static void checkActivity(WeakReference<?> ref) throws Fido2Exception { check(ref); }
}
