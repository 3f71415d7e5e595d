/*
 * Keeps a privacy broadcast receiver registered for as long as an activity's lifecycle runs, and
 * finishes that activity on a denied result. The constructor links a PrivacyAgreeObserver$1 back
 * to this observer. onCreate registers it on the activity with the given filter, and onDestroy
 * unregisters it. The observer has to be added to the activity's lifecycle for either call to
 * happen.
 */
package com.heytap.msp.server_interceptor.privacy;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class PrivacyAgreeObserver implements DefaultLifecycleObserver {

    private BroadcastReceiver receiver;
    private IntentFilter filter;
    private FragmentActivity activity;

    public PrivacyAgreeObserver(FragmentActivity activity, IntentFilter filter) {
        PrivacyAgreeObserver$1 receiver = new PrivacyAgreeObserver$1();
        // Must be set before the receiver is registered, because onDenied reads it.
        receiver.observer = this;
        this.receiver = receiver;
        this.filter = filter;
        this.activity = activity;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        activity.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        activity.unregisterReceiver(receiver);
    }

    public void finishActivity() {
        activity.finish();
    }
}
