// Stand-in for the transaction library's manager (com.nearme.transaction, not served): runs each
// transaction on the scheduler given (io when none), and cancels the running transactions whose
// tag matches.
package com.nearme.transaction;

import android.content.Context;

import com.jalrovik.scheduler.AuthenticatorCallback;
import com.nearme.scheduler.ISchedulers;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class TransactionManager implements ITransactionManager {
    private static final TransactionManager INSTANCE = new TransactionManager();
    private static final Schedulers SCHEDULERS = new Schedulers();

    private final Set<BaseTransaction> running = ConcurrentHashMap.newKeySet();
    private ITransactionInterceptor interceptor;

    public static TransactionManager getInstance() {
        return INSTANCE;
    }

    public static ISchedulers schedulers() {
        return SCHEDULERS;
    }

    @Override
    public void startTransaction(BaseTransaction transaction) {
        startTransaction(transaction, SCHEDULERS.io());
    }

    @Override
    public void startTransaction(BaseTransaction transaction, AuthenticatorCallback scheduler) {
        startTransaction(transaction, scheduler, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public void startTransaction(BaseTransaction transaction, AuthenticatorCallback scheduler, long delay, TimeUnit unit) {
        running.add(transaction);
        (scheduler != null ? scheduler : SCHEDULERS.io()).schedule(() -> {
            try {
                transaction.run();
            } finally {
                running.remove(transaction);
            }
        }, delay, unit);
    }

    @Override
    public void cancel(ITagable tagable) {
        if (tagable == null || tagable.getTag() == null) {
            return;
        }
        for (Iterator<BaseTransaction> it = running.iterator(); it.hasNext(); ) {
            BaseTransaction transaction = it.next();
            if (tagable.getTag().equals(transaction.getTag())) {
                transaction.cancel();
                it.remove();
            }
        }
    }

    @Override
    public void setInterceptor(ITransactionInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public void initial(Context context) {
    }

    @Override
    public String getComponentName() {
        return "transaction";
    }

    private static final class Schedulers implements ISchedulers {
        private final AuthenticatorCallback io = AuthenticatorCallback.pool(4);
        private final AuthenticatorCallback computation = AuthenticatorCallback.pool(Runtime.getRuntime().availableProcessors());
        private AuthenticatorCallback main;

        @Override
        public AuthenticatorCallback computation() {
            return computation;
        }

        @Override
        public AuthenticatorCallback io() {
            return io;
        }

        @Override
        public synchronized AuthenticatorCallback mainThread() {
            if (main == null) {
                main = AuthenticatorCallback.mainThread();
            }
            return main;
        }

        @Override
        public AuthenticatorCallback newThread() {
            return AuthenticatorCallback.pool(1);
        }

        @Override
        public void initial(Context context) {
        }

        @Override
        public String getComponentName() {
            return "scheduler";
        }
    }
}
