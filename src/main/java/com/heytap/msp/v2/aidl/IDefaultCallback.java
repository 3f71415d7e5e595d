/*
 * Binder callback base whose onSuccess, onBundle and onFail all do nothing, so subclasses override
 * only what they need.
 */
package com.heytap.msp.v2.aidl;

import android.os.Bundle;

import com.heytap.msp.kit.base.ICallback;

public abstract class IDefaultCallback extends ICallback.Stub {
    @Override
    public void onSuccess(String result) {
    }

    @Override
    public void onBundle(Bundle bundle) {
    }

    @Override
    public void onFail(int code, String message) {
    }
}
