// Stand-in for the transaction library's result callback (not served). The third argument is the
// result code.
package com.nearme.transaction;

public interface TransactionListener<T> {
    void onTransactionSucess(int type, int id, Object code, T result);

    void onTransactionFailed(int type, int id, Object code, Object failedReason);
}
