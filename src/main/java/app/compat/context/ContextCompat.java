/*
 * Returns a credential-protected storage Context, choosing among the platform call, the Oplus
 * wrapper and the Color path according to VersionUtils. A static block runs the version checks
 * once at class load.
 */
package app.compat.context;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.inner.content.ContextWrapper;

@SuppressLint({"NewApi"})
public class ContextCompat {
    static {
        // Any Throwable raised here, including UnSupportedApiVersionException, is only logged, so
        // loading the class never fails.
        try {
            if (!VersionUtils.useOplusApi()) {
                if (VersionUtils.useColorApi()) {
                    String serviceName = (String) getStatusBarServiceName();
                } else if (!VersionUtils.isStatusBarSupported()) {
                    throw new UnSupportedApiVersionException();
                }
            }
        } catch (Throwable e) {
            Log.e("ContextNative", e.toString());
        }
    }

    public ContextCompat() {
    }

    public static Context createCredentialContext(Context context) {
        try {
            // Checks run in this order: native, then Oplus, then Color, then native support as a
            // last resort; if none match, UnSupportedApiVersionException is thrown.
            if (VersionUtils.useNativeApi()) {
                return context.createCredentialProtectedStorageContext();
            } else if (VersionUtils.useOplusApi()) {
                return ContextWrapper.createCredentialProtectedStorageContext(context);
            } else if (VersionUtils.useColorApi()) {
                return (Context)createColorCredentialContext(context);
            } else if (VersionUtils.isNativeSupported()) {
                return context.createCredentialProtectedStorageContext();
            } else {
                throw new UnSupportedApiVersionException();
            }
        } catch (Throwable e) {
            // Rethrows whatever was caught unchanged, including checked exceptions, even though
            // this method declares none.
            throw sneakyThrow(e);
        }
    }

    private static Object createColorCredentialContext(Context context) {
        return ColorContextCompat.createCredentialContext(context);
    }

    private static Object getStatusBarServiceName() {
        return ColorContextCompat.getStatusBarServiceName();
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site and the cast is erased, so the
        // original throwable propagates as-is; the return type only exists so callers can write
        // throw sneakyThrow(e).
        throw (T) thrown;
    }
}
