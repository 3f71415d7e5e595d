// Stand-in for the TapDatabase library's transaction body (com.heytap.baselib.database, not served):
// returns true to commit.
package com.heytap.baselib.database;

public interface IDbTransactionCallback {
    boolean onTransaction(ITapDatabase db);
}
