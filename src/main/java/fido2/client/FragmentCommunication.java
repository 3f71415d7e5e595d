/*
 * Sends a request by adding an InteractionFragment to the caller's Activity and blocking the
 * calling thread until a permit arrives on a semaphore shared with that fragment or the timeout
 * expires. The fragment's error is rethrown; otherwise its result is wrapped in a ClientResult.
 * Removal of the fragment is attempted in a finally block.
 */
package fido2.client;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.Fido2SdkStatus;
import com.normelia.fido2sdk.common.InteractionFragment;
import com.normelia.fido2sdk.osec.communication.Operation;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 基于Fragment的Activity通信
 */
public final class FragmentCommunication extends ActivityCommunicationBase {
    public WeakReference<Activity> activityRef;

    public FragmentCommunication(WeakReference<Context> weakReference) {
        super(weakReference);
    }

    @Override
    public final ClientResult sendRequest(int requestId,
        String message,
        Operation operation) throws Fido2Exception {
        Fido2Log.info("CommunicationFragment", "sendRequest requestId=" + requestId
            + ",operation=" + operation);
        Fido2Log.info("CommunicationFragment", "message=" + message);
        // Fragments need an Activity, so any other context is rejected as a parameter error.
        if (!(contextRef.get() instanceof Activity)) {
            Fido2SdkStatus error = Fido2SdkStatus.ERROR_REQUEST_PARAMETER;
            throw new Fido2Exception(error.getCode(), "context must instanceof activity");
        }
        // Waiting on the main looper would stop the fragment from being added and answering.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new Fido2Exception(Fido2SdkStatus.ERROR_REQUEST_PARAMETER.getCode(), "sendRequest must not be called on the main thread");
        }
        activityRef = new WeakReference<>((Activity) contextRef.get());
        AccountServiceGuard.checkReference(activityRef);
        // The semaphore starts with zero permits, so tryAcquire below waits until a permit is
        // released on the semaphore handed to the fragment, or until it times out.
        Semaphore semaphore = new Semaphore(0);
        Intent intent = buildIntent(requestId, message, operation);
        InteractionFragment dialog = new InteractionFragment(intent, semaphore);
        // The request id doubles as the fragment tag, so the cleanup step can look up this same
        // fragment.
        String tag = String.valueOf(requestId);
        Fido2Log.info("CommunicationFragment", "addFragment tag=" + tag);
        try {
            FragmentManager fragmentManager = activityRef.get().getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, tag);
            transaction.commit();
        } catch (IllegalStateException ise) {
            Fido2SdkStatus error = Fido2SdkStatus.ERROR_REQUEST_PARAMETER;
            throw new Fido2Exception(error.getCode(), error.getMessage(ise.toString()));
        }
        try {
            Fido2Log.debug("CommunicationFragment", "requestNow tryAcquire");
            // Waits up to timeoutSeconds, which is 60 by default; false means no signal arrived in
            // time.
            boolean isAcquire = semaphore.tryAcquire(timeoutSeconds, TimeUnit.SECONDS);
            Fido2Log.debug("CommunicationFragment", "requestNow tryAcquire end,isAcquire="
                + isAcquire);
            if (!isAcquire) {
                Fido2SdkStatus error = Fido2SdkStatus.TIMEOUT;
                throw new Fido2Exception(error.getCode(), error.getMessage());
            }
            // An error recorded by the fragment is thrown unchanged.
            if (dialog.getError() != null) {
                throw dialog.getError();
            }
            ClientResult serviceResponse = new ClientResult(dialog.getResult());
            Fido2Log.info("CommunicationFragment", serviceResponse.toString());
            return serviceResponse;
        } catch (InterruptedException e) {
            e.printStackTrace();
            Fido2SdkStatus error = Fido2SdkStatus.SDK_ERROR;
            throw new Fido2Exception(error.getCode(), error.getMessage(e.toString()));
        } finally {
            Fido2Log.info("CommunicationFragment", "removeFragment tag=" + tag);
            try {
                AccountServiceGuard.checkReference(activityRef);
                FragmentManager fragmentManager = activityRef.get().getFragmentManager();
                // The fragment is removed only if the tag still maps to it, so another fragment
                // that reused the same tag is left in place.
                if (dialog == fragmentManager.findFragmentByTag(tag)) {
                    FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
                    beginTransaction.remove(dialog);
                    beginTransaction.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
                dialog.release();
            }
        }
    }
}
