// Stand-in for the TapDatabase library's transaction body (not served); see IDbTransactionCallback.
package com.heytap.baselib.database;

public interface TransactionCallback extends IDbTransactionCallback {
}
