/*
 * Forwards credential-protected context creation to the Color ContextWrapper, and returns the
 * fixed status bar service name.
 */
package app.compat.context;

import android.content.Context;

import com.color.inner.content.ContextWrapper;

public class ColorContextCompat {
    public ColorContextCompat() {
    }

    public static Object createCredentialContext(Context context) {
        return ContextWrapper.createCredentialProtectedStorageContext(context);
    }

    public static Object getStatusBarServiceName() {
        return "statusbar";
    }
}
