/*
 * Adapts the TransactionManager singleton to the ITransactionManager interface so it can be handed
 * out as a component named "transaction". Every method looks up TransactionManager.getInstance()
 * at call time and passes its arguments through unchanged. Cancel, the interceptor and the three
 * startTransaction forms therefore all act on whatever state that singleton holds. initial and
 * destroy are empty, so no setup order is needed before use.
 */
package com.nearme.transaction.extend;

import android.content.Context;

import com.jalrovik.scheduler.AuthenticatorCallback;
import com.nearme.transaction.BaseTransaction;
import com.nearme.transaction.ITagable;
import com.nearme.transaction.ITransactionInterceptor;
import com.nearme.transaction.ITransactionManager;
import com.nearme.transaction.TransactionManager;

import java.util.concurrent.TimeUnit;

import app.component.IComponent;

public class TransactionManagerProxy implements IComponent, ITransactionManager {
    @Override
    public void cancel(ITagable iTagable) {
        TransactionManager.getInstance().cancel(iTagable);
    }

    @Override
    public void setInterceptor(ITransactionInterceptor iTransactionInterceptor) {
        TransactionManager.getInstance().setInterceptor(iTransactionInterceptor);
    }

    @Override
    public void startTransaction(BaseTransaction baseTransaction) {
        TransactionManager.getInstance().startTransaction(baseTransaction);
    }

    @Override
    public void startTransaction(BaseTransaction baseTransaction, AuthenticatorCallback subscriber) {
        TransactionManager.getInstance().startTransaction(baseTransaction, subscriber);
    }

    @Override
    public void startTransaction(BaseTransaction baseTransaction, AuthenticatorCallback subscriber, long delay, TimeUnit timeUnit) {
        // delay and timeUnit are forwarded as a pair without checks; how a zero or negative delay
        // is handled is decided by TransactionManager.
        TransactionManager.getInstance().startTransaction(baseTransaction, subscriber, delay, timeUnit);
    }

    @Override
    public void initial(Context context) {
    }

    public void destroy() {
    }

    @Override
    public String getComponentName() {
        return "transaction";
    }
}
