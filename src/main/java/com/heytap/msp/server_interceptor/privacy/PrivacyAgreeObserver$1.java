/*
 * Finishes the linked observer's activity when privacy is denied; a grant is ignored.
 */
package com.heytap.msp.server_interceptor.privacy;

public class PrivacyAgreeObserver$1 extends PrivacyResultReceiver {
    PrivacyAgreeObserver observer;

    @Override
    public void onDenied() {
        observer.finishActivity();
    }
}
