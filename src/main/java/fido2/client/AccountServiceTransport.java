/*
 * Sends one FIDO2 account request to an Android bound service and blocks until a reply or a
 * timeout. createBaseIntent finds a service matching the FIDO operation action and the account
 * MIME type, then pins the chosen component into an explicit intent. sendRequest builds the
 * request intent, binds a fresh proxy unless it already reports a live connection, calls process
 * on the remote service and waits on a semaphore for the reply. The proxy's connected flag,
 * semaphores and resultIntent are shared with the objects handed the proxy, so each is reset
 * before its wait. The finally block drops the binding before the reply is wrapped in a
 * ClientResult.
 */
package fido2.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.RemoteException;

import com.normelia.fido2.sdk.AccountResultListener;
import com.normelia.fido2.sdk.AccountServiceProxy;
import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.Fido2SdkStatus;
import com.normelia.fido2sdk.osec.communication.Operation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class AccountServiceTransport extends FidoCommunication{
    public AccountServiceTransport(WeakReference<Context> cr) {
        super(cr);
    }

    @Override
    public final Intent createBaseIntent() {
        Intent intent = new Intent();
        intent.setAction("org.fidoalliance.aidl.FIDO_OPERATION");
        intent.setType("application/fido.fido2_account+json");

        // Every service whose intent filter matches both the action and the type is a candidate; a
        // null or empty list means nothing matches, and the method returns null.
        List<ResolveInfo> resolveInfo = this.contextRef.get().getPackageManager().queryIntentServices(intent, 0);
        Fido2Log.info("Fido2AccountService", "initCommunicationIntent size=" + ((resolveInfo != null) ? resolveInfo.size() : 0));
        if (resolveInfo == null || resolveInfo.size() == 0) {
            return null;
        }
        ArrayList<ServiceInfo> packs = new ArrayList<ServiceInfo>();
        for (ResolveInfo revolve : resolveInfo) {
            packs.add(revolve.serviceInfo);
        }
        // findComponent picks one candidate; a null from it also makes this method return null, so
        // callers must handle a missing intent.
        final ComponentName componentName = FidoCommunication.findComponent(packs);
        if (componentName == null) {
            Fido2Log.info("Fido2AccountService", "ComponentName Null");
            return null;
        }
        // Setting the component makes the intent explicit, which Android requires for bindService.
        intent.setComponent(componentName);
        Fido2Log.info("Fido2AccountService", componentName.toString());
        return intent;
    }

    @Override
    public final ClientResult sendRequest(final int requestId, final String message, final Operation operation) throws Fido2Exception {
        Fido2Log.info("Fido2AccountService", "sendRequest requestId=" + requestId + ",operation=" + operation);
        Fido2Log.info("Fido2AccountService", "message=" + message);
        // The guard runs first, before any intent is built or any binding is attempted.
        AccountServiceGuard.check(this.contextRef);
        Intent intent = this.buildIntent(requestId, message, operation);
        // A new proxy is made for every request and binds with baseIntent, the component-pinned
        // intent, not with the request intent built above.
        AccountServiceProxy serviceProxy = new AccountServiceProxy(this.contextRef.get(), this.baseIntent);
        long timeout = this.timeoutSeconds;
        Fido2Log.info("AccountServiceProxy", "process()");
        Fido2SdkStatus status = Fido2SdkStatus.SDK_ERROR;

        Fido2Log.info("AccountServiceProxy", "checkServiceConnected()");
        // The connection counts as usable only if all four checks pass: a service reference
        // exists, the connected flag is set, the binder answers a ping and it is still alive. Any
        // failure leads to a fresh bind.
        boolean serviceConnected;
        if (serviceProxy.service == null) {
            Fido2Log.error("AccountServiceProxy", "mUAFOperation is Null");
            serviceConnected = false;
        } else if (!serviceProxy.connected) {
            Fido2Log.error("AccountServiceProxy", "isConnecting false");
            serviceConnected = false;
        } else if (!serviceProxy.service.asBinder().pingBinder()) {
            Fido2Log.error("AccountServiceProxy", "pingBinder false");
            serviceConnected = false;
        } else if (serviceProxy.service.asBinder().isBinderAlive()) {
            serviceConnected = true;
        } else {
            Fido2Log.error("AccountServiceProxy", "isBinderAlive false");
            serviceConnected = false;
        }

        if (!serviceConnected) {
            Fido2Log.info("AccountServiceProxy", "bindService()");
            serviceProxy.connected = false;
            // A zero-permit semaphore is created before bindService, so the permit awaited below
            // can only come from this bind attempt.
            serviceProxy.connectSemaphore = new Semaphore(0);
            boolean bound;
            try {
                // BIND_AUTO_CREATE starts the service if it is not running; any exception thrown
                // here is treated the same as a false result.
                bound = serviceProxy.appContext.bindService(serviceProxy.bindIntent, serviceProxy, Context.BIND_AUTO_CREATE);
                Fido2Log.info("AccountServiceProxy", "bindService result=" + bound);
            } catch (Exception e) {
                e.printStackTrace();
                Fido2Log.error("AccountServiceProxy", "bindService Exception:" + e);
                bound = false;
            }
            if (bound) {
                // Wait up to five seconds for the bind lock to be released
                try {
                    // Whether the permit arrived is only logged; success is judged afterwards from
                    // the connected flag, not from this return value.
                    Fido2Log.info("AccountServiceProxy",
                            "bindService end, isLocked=" + serviceProxy.connectSemaphore.tryAcquire(1, 5L, TimeUnit.SECONDS));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Fido2Log.error("AccountServiceProxy", "bindService InterruptedException:" + e);
                    // Restores the interrupt flag so code further up the call chain can still see
                    // the interruption.
                    Thread.currentThread().interrupt();
                }
            }
            // Without a connection after the wait, the proxy is unbound only if bindService had
            // returned true, then an SDK_ERROR with "bindService failed" is thrown.
            if (!serviceProxy.connected) {
                if (bound) {
                    serviceProxy.appContext.unbindService(serviceProxy);
                }
                throw new Fido2Exception(status.getCode(), status.getMessage("bindService failed"));
            }
        }

        Fido2Log.info("AccountServiceProxy", "process start");
        // Clearing the old result and creating a new zero-permit semaphore before process stops a
        // late reply from an earlier call from satisfying this wait.
        serviceProxy.resultIntent = null;
        serviceProxy.resultSemaphore = new Semaphore(0);
        AccountResultListener listener = new AccountResultListener(serviceProxy);
        try {
            serviceProxy.service.process(intent, listener);
            // Waits up to timeout seconds; with a timeout of 0 it returns false at once unless a
            // permit is already there.
            boolean acquired = serviceProxy.resultSemaphore.tryAcquire(timeout, TimeUnit.SECONDS);
            Fido2Log.info("AccountServiceProxy", "process mServiceOperationLock isLocked=" + acquired);
            // A missed reply becomes a TIMEOUT status; the finally block below still releases the
            // binding.
            if (!acquired) {
                status = Fido2SdkStatus.TIMEOUT;
                throw new Fido2Exception(status.getCode(), status.getMessage());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Fido2Log.error("AccountServiceProxy", e.toString());
            throw new Fido2Exception(status.getCode(), status.getMessage(e.toString()));
        } catch (InterruptedException e) {
            e.printStackTrace();
            Fido2Log.error("AccountServiceProxy", "process InterruptedException:" + e);
            throw new Fido2Exception(status.getCode(), status.getMessage(e.toString()));
        } finally {
            Fido2Log.info("AccountServiceProxy", "release()");
            serviceProxy.connected = false;
            if (serviceProxy.service != null) {
                Fido2Log.info("AccountServiceProxy", "release unbindService");
                serviceProxy.appContext.unbindService(serviceProxy);
                serviceProxy.service = null;
            }
        }
        Fido2Log.info("AccountServiceProxy", "process end");
        // If no reply was stored, resultIntent is null and the ClientResult constructor throws
        // NO_SUPPORT.
        Intent resultIntent = serviceProxy.resultIntent;
        ClientResult result = new ClientResult(resultIntent);
        Fido2Log.info("Fido2AccountService", result.toString());
        return result;
    }
}
