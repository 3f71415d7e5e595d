// Stand-in for the transaction library's manager contract (not served).
package com.nearme.transaction;

import android.content.Context;

import com.jalrovik.scheduler.AuthenticatorCallback;

import java.util.concurrent.TimeUnit;

public interface ITransactionManager {
    void cancel(ITagable tagable);

    void setInterceptor(ITransactionInterceptor interceptor);

    void startTransaction(BaseTransaction transaction);

    void startTransaction(BaseTransaction transaction, AuthenticatorCallback scheduler);

    void startTransaction(BaseTransaction transaction, AuthenticatorCallback scheduler, long delay, TimeUnit unit);

    void initial(Context context);

    String getComponentName();
}
