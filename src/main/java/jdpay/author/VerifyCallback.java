/*
 * Callbacks for an order check's start, success response, failure and finish.
 */
package jdpay.author;

public interface VerifyCallback {
    void onStart();

    void onSuccess(String response);

    void onFail(String errorCode, String msg);

    void onFinish();
}
