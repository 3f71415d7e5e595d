/*
 * Entry point for starting network transactions on the IO scheduler. A single instance comes from
 * SingletonHolder, and the Context passed in is not stored. The network engine, scheduler and
 * transaction manager are fetched by name from the ServiceManager on each call, not cached.
 */
package com.jalrovik.network;

import android.content.Context;

import com.nearme.common.util.AppContextUtil;
import com.nearme.common.util.SingletonHolder;
import com.nearme.scheduler.ISchedulers;
import com.nearme.transaction.BaseTransaction;
import com.nearme.transaction.ITagable;
import com.nearme.transaction.ITransactionManager;
import com.nearme.transaction.TransactionListener;

import app.network.NetworkEngine;

import request.RequestConfig;
import service.ServiceManager;

public class DomainApi {
    private static SingletonHolder<DomainApi, Context> mSingleTon = new SingletonHolder<DomainApi, Context>() {
        protected DomainApi create(Context context) {
            return new DomainApi(context);
        }
    };

    public static DomainApi getInstance(Context context) {
        return (DomainApi) mSingleTon.getInstance(context);
    }

    protected static NetworkEngine getNetRequestEngine() {
        return (NetworkEngine) ServiceManager.getInstance(AppContextUtil.getContext()).getService("netengine");
    }

    public static ISchedulers getScheduler() {
        return (ISchedulers) ServiceManager.getInstance(AppContextUtil.getContext()).getService("scheduler");
    }

    public static ITransactionManager getTransactionManager() {
        return (ITransactionManager) ServiceManager.getInstance(AppContextUtil.getContext()).getService("transaction");
    }

    /**
     * Wraps the request in a raw CommonNetTransaction with no tag, so the listener's type T is not
     * checked against the response type.
     */
    public <T> void request(RequestConfig request, TransactionListener<T> listener) {
        requestIO(new CommonNetTransaction(request), null, listener);
    }

    /**
     * Tag and listener are set only when non-null, so a null argument leaves whatever the
     * transaction already had.
     */
    public <T> void requestIO(BaseTransaction transaction, ITagable dto, TransactionListener<T> listener) {
        if (dto != null) {
            transaction.setTag(dto.getTag());
        }
        if (listener != null) {
            transaction.setListener(listener);
        }
        startIOTransaction(transaction);
    }

    public void startIOTransaction(BaseTransaction transaction) {
        // The transaction manager starts the transaction on the scheduler's IO pool rather than on
        // the calling thread.
        getTransactionManager().startTransaction(transaction, getScheduler().io());
    }

    private DomainApi(Context context) {

    }

}
