// Stand-in for the transaction library's interceptor hook (not served); the tree only passes it on.
package com.nearme.transaction;

public interface ITransactionInterceptor {
}
