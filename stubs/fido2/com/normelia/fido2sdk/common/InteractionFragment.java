// Stand-in for the FIDO2 SDK's in-screen authenticator prompt (com.normelia.fido2sdk.common, not
// served). It answers for the device's authenticator once it is added:
// the result is Fido2SdkActivity.answer(request), and the waiting client is released.
package com.normelia.fido2sdk.common;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.Semaphore;

public class InteractionFragment extends Fragment {
    private final Intent request;
    private final Semaphore semaphore;
    private volatile Intent result;
    private volatile RuntimeException error;
    private boolean released;

    public InteractionFragment(Intent request, Semaphore semaphore) {
        this.request = request;
        this.semaphore = semaphore;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            result = Fido2SdkActivity.answer(request);
        } catch (RuntimeException e) {
            error = e;
        }
        release();
    }

    public Intent getResult() {
        return result;
    }

    /** A failure of the prompt itself (none for the device's answer). */
    public RuntimeException getError() {
        return error;
    }

    public synchronized void release() {
        if (!released) {
            released = true;
            semaphore.release();
        }
    }
}
