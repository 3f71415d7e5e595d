/*
 * Sends one FIDO2 request to the SDK's own activity and blocks the calling thread until that
 * activity replies or the timeout passes. The request intent carries a Messenger over a
 * CallbackHandler bound to the main looper. The activity's reply lands in that handler, which
 * stores the result and releases a semaphore the caller waits on. Activity starts are posted to
 * the main thread through mainHandler, and any run that does not end with RESULT_OK relaunches the
 * activity with CLEAR_TOP so it can close.
 */
package fido2.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.Fido2SdkStatus;
import com.normelia.fido2sdk.common.Fido2SdkActivity;
import com.normelia.fido2sdk.osec.communication.Operation;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class ActivityCommunicator extends ActivityCommunicationBase {
    /**
     * Handler on the main looper that runs the startActivity calls; from Android P it is created
     * async, so its messages are not held back by synchronization barriers.
     */
    public final Handler mainHandler;

    public ActivityCommunicator(final WeakReference<Context> weakContext) {
        super(weakContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mainHandler = Handler.createAsync(Looper.getMainLooper());
        } else {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Returns a ClientResult built from the reply intent. Otherwise it throws a Fido2Exception:
     * the activity's own error, TIMEOUT, or SDK_ERROR on interruption. It must be called off the
     * main thread with an Activity context.
     */
    @Override
    public final ClientResult sendRequest(final int requestId, final String jsonString, final Operation operation) throws Fido2Exception {
        Fido2Log.info("CommunicationActivity", "sendRequest requestId=" + requestId + ",operation=" + operation);
        Fido2Log.info("CommunicationActivity", "message=" + jsonString);
        if (!(super.contextRef.get() instanceof Activity)) {
            throw new Fido2Exception(Fido2SdkStatus.ERROR_REQUEST_PARAMETER.getCode(), "context must instanceof activity");
        }
        // Waiting on the main looper would stop the reply handler and the SDK activity from running.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new Fido2Exception(Fido2SdkStatus.ERROR_REQUEST_PARAMETER.getCode(), "sendRequest must not be called on the main thread");
        }
        final WeakReference<Activity> weakReference = new WeakReference<>((Activity) super.contextRef.get());
        AccountServiceGuard.checkActivity(weakReference);
        // Starts with no permits, so the tryAcquire below blocks until CallbackHandler releases
        // one.
        final Semaphore semaphore = new Semaphore(0);
        final Intent intent = new Intent(weakReference.get(), Fido2SdkActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("request", buildIntent(requestId, jsonString, operation));
        final CallbackHandler callbackHandler = new CallbackHandler(semaphore);
        // The activity replies through this Messenger; arg1 becomes the result code and obj the
        // result intent or Fido2Exception.
        intent.putExtra("messenger", new Messenger(callbackHandler));
        final Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                try {
                    Fido2Log.info("CommunicationActivity", "sendRequest startActivity");
                    AccountServiceGuard.checkActivity(weakReference);
                    weakReference.get().startActivity(intent);
                } catch (Exception e) {
                    Fido2Log.error("CommunicationActivity", "startActivity Exception:" + e);
                    // A failed start is reported through the same handler so the waiting thread
                    // wakes at once instead of sitting out the timeout. arg1 stays 0, which is
                    // RESULT_CANCELED, so the finally block treats the run as unfinished.
                    final Message obtain = Message.obtain();
                    if (!(e instanceof Fido2Exception)) {
                        e = new Fido2Exception(Fido2SdkStatus.SDK_ERROR.getCode(), Fido2SdkStatus.SDK_ERROR.getMessage(e.toString()));
                    }
                    obtain.obj = e;
                    callbackHandler.handleMessage(obtain);
                }
            }
        };
        // Runs startActivity on the main thread; the caller is off the main thread here, so the
        // runnable is posted.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.mainHandler.post(runnable);
        } else {
            runnable.run();
        }
        boolean isFinished = false;
        try {
            Fido2Log.info("CommunicationActivity", "requestNow tryAcquire");
            // Waits at most timeoutSeconds; false means no reply arrived, and the TIMEOUT
            // exception below is thrown.
            boolean tryAcquire = semaphore.tryAcquire(super.timeoutSeconds, TimeUnit.SECONDS);
            Fido2Log.info("CommunicationActivity", "requestNow tryAcquire end,isAcquire=" + tryAcquire);
            if (tryAcquire) {
                // Only RESULT_OK marks the exchange finished; any other code, an exception or a
                // timeout leaves isFinished false and triggers the clean-up launch in finally.
                if (callbackHandler.resultCode == Activity.RESULT_OK) {
                    isFinished = true;
                }
                // An exception takes precedence over the result intent, even when the code was RESULT_OK.
                if (callbackHandler.resultException != null) {
                    throw callbackHandler.resultException;
                }
                ClientResult serviceResponse = new ClientResult(callbackHandler.resultIntent);
                Fido2Log.info("CommunicationActivity", serviceResponse.toString());
                return serviceResponse;
            }
            throw new Fido2Exception(Fido2SdkStatus.TIMEOUT.getCode(), Fido2SdkStatus.TIMEOUT.getMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new Fido2Exception(Fido2SdkStatus.SDK_ERROR.getCode(), Fido2SdkStatus.SDK_ERROR.getMessage(e.toString()));
        } finally {
            Fido2Log.info("CommunicationActivity", "isFinished=" + isFinished);
            if (!isFinished) {
                // Bring the SDK activity back to the top so it can finish itself
                final Intent clearIntent = new Intent(weakReference.get(), Fido2SdkActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses the existing instance and drops
                // anything stacked above it. This runs in finally, so it follows the TIMEOUT and
                // error throws too.
                clearIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Runnable clearRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            Fido2Log.info("CommunicationActivity", "finally clear activity");
                            AccountServiceGuard.checkActivity(weakReference);
                            weakReference.get().startActivity(clearIntent);
                        } catch (Exception e) {
                            Fido2Log.error("CommunicationActivity", "finally clear activity Exception:" + e);
                        }
                    }
                };
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    this.mainHandler.post(clearRunnable);
                } else {
                    clearRunnable.run();
                }
            }
        }
    }

    /**
     * Receives the activity's reply on the main thread. The fields are volatile because they are
     * written there and read by the thread blocked in sendRequest once the semaphore is released.
     */
    public static final class CallbackHandler extends Handler {
        public volatile int resultCode;
        public volatile Intent resultIntent;
        public volatile Fido2Exception resultException;
        public final Semaphore semaphore;

        public CallbackHandler(Semaphore semaphore) {
            super(Looper.getMainLooper());
            this.resultIntent = null;
            this.resultException = null;
            this.semaphore = semaphore;
        }

        /**
         * Each message records arg1 and either an intent or an exception, then releases one
         * permit. An obj that is neither, including null, becomes an SDK_ERROR exception, so the
         * caller never gets an empty result.
         */
        @Override
        public final void handleMessage(Message message) {
            Fido2Log.debug("CommunicationActivity", "CallbackHandler handleMessage");
            this.resultCode = message.arg1;
            Object obj = message.obj;
            if (obj instanceof Intent) {
                this.resultIntent = (Intent) obj;
            } else if (obj instanceof Fido2Exception) {
                this.resultException = (Fido2Exception) obj;
            } else {
                this.resultException = new Fido2Exception(Fido2SdkStatus.SDK_ERROR.getCode(), Fido2SdkStatus.SDK_ERROR.getMessage("Fido2SdkActivity handleMessage unknown"));
            }
            this.semaphore.release();
        }
    }
}
