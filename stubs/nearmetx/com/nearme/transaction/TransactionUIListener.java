// Stand-in for the transaction library's main-thread callback (not served): results are handed on
// to the main thread.
package com.nearme.transaction;

import android.os.Handler;
import android.os.Looper;

public abstract class TransactionUIListener<T> implements TransactionListener<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onTransactionSucess(int type, int id, Object code, T result) {
        handler.post(() -> onTransactionSuccessUI(type, id, code, result));
    }

    @Override
    public final void onTransactionFailed(int type, int id, Object code, Object failedReason) {
        handler.post(() -> onTransactionFailedUI(type, id, code, failedReason));
    }

    protected void onTransactionSuccessUI(int type, int id, Object code, T result) {
    }

    protected void onTransactionFailedUI(int type, int id, Object code, Object failedReason) {
    }
}
