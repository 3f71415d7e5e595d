// Stand-in for the transaction library's network transaction (not served): a transaction whose
// task makes a request through the engine that getNetRequestEngine() gives (a subclass names it).
package com.nearme.transaction;

public abstract class BaseNetTransaction<T> extends BaseTransaction<T> {
    public BaseNetTransaction(int id, Priority priority) {
        super(id, priority);
    }

    protected Object getNetRequestEngine() {
        return null;
    }
}
