// Stand-in for the transaction library's tagged request (com.nearme.transaction, not served).
package com.nearme.transaction;

public interface ITagable {
    String getTag();
}
