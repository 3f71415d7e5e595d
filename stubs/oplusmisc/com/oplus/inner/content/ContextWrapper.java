// Stand-in for the device maker's context helper (com.oplus.inner.content, not served): hands on to the platform.
package com.oplus.inner.content;

import android.content.Context;

public class ContextWrapper {
    public static Context createCredentialProtectedStorageContext(Context context) {
        return context.createCredentialProtectedStorageContext();
    }
}
