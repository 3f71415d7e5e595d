package com.platform.usercenter.account.ams.apis;

/**
 * Receives one answer of the account client.
 */
public interface AcCallback<T> {
    void call(T t);
}
