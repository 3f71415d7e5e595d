// Stand-in for the transaction library's unit of work (com.nearme.transaction, not served). run()
// calls onTask(); the task reports through notifySuccess/notifyFailed to its listener, which is
// held weakly.
package com.nearme.transaction;

import java.lang.ref.WeakReference;

public abstract class BaseTransaction<T> implements Runnable, Comparable<Object>, ITagable {
    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    private final int id;
    private final Priority priority;
    private volatile boolean canceled;
    private String tag;
    private WeakReference<TransactionListener<T>> listener;

    public BaseTransaction() {
        this(0, Priority.NORMAL);
    }

    public BaseTransaction(int id, Priority priority) {
        this.id = id;
        this.priority = priority;
    }

    protected abstract T onTask();

    @Override
    public void run() {
        if (!canceled) {
            onTask();
        }
    }

    public int getId() {
        return id;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public void setListener(TransactionListener<T> listener) {
        this.listener = listener == null ? null : new WeakReference<>(listener);
    }

    protected WeakReference<TransactionListener<T>> getWeakRefListener() {
        return listener;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected void notifySuccess(T result, int code) {
        TransactionListener<T> l = listener == null ? null : listener.get();
        if (l != null && !canceled) {
            l.onTransactionSucess(0, id, code, result);
        }
    }

    protected void notifyFailed(int code, Object failedReason) {
        TransactionListener<T> l = listener == null ? null : listener.get();
        if (l != null && !canceled) {
            l.onTransactionFailed(0, id, code, failedReason);
        }
    }

    /** Higher priority first. */
    @Override
    public int compareTo(Object another) {
        if (!(another instanceof BaseTransaction)) {
            return 0;
        }
        return ((BaseTransaction<?>) another).priority.ordinal() - priority.ordinal();
    }
}
