// Stand-in for the device maker's context helper (com.color.inner.content, not served): hands on to the platform.
package com.color.inner.content;

import android.content.Context;

public class ContextWrapper {
    public static Context createCredentialProtectedStorageContext(Context context) {
        return context.createCredentialProtectedStorageContext();
    }
}
