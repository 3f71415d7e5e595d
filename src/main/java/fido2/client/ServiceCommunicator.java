/*
 * Sends one FIDO2 request to an external FIDO service over a bound service connection and blocks
 * until it answers. createBaseIntent picks the target service the same way the activity path picks
 * an activity. sendRequest binds to it through a fresh ServiceProxy, calls process with a
 * ServiceResultListener, waits on the proxy's result semaphore and then unbinds. Each call binds
 * and releases its own connection, so no connection is kept between requests.
 */
package fido2.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import com.normelia.fido2.sdk.ServiceProxy;
import com.normelia.fido2.sdk.ServiceResultListener;
import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.Fido2SdkStatus;
import com.normelia.fido2sdk.osec.communication.Operation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class ServiceCommunicator extends FidoCommunication {
    public ServiceCommunicator(WeakReference<Context> weakReference) {
        super(weakReference);
    }

    /**
     * Queries services for the FIDO AIDL action and the fido2_client JSON type, passes their
     * ServiceInfo list to the inherited findComponent, and returns null when nothing matches or
     * nothing is chosen.
     */
    @Override
    public final Intent createBaseIntent() {
        Intent intent = new Intent();
        intent.setAction("org.fidoalliance.aidl.FIDO_OPERATION");
        intent.setType("application/fido.fido2_client+json");
        List<ResolveInfo> queryIntentServices = super.contextRef.get().getPackageManager().queryIntentServices(intent, 0);
        Fido2Log.info("Fido2CommunicationService", "initCommunicationIntent size=" + (queryIntentServices != null ? queryIntentServices.size() : 0));
        if (queryIntentServices == null || queryIntentServices.size() == 0) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        for (ResolveInfo resolveInfo : queryIntentServices) {
            arrayList.add(resolveInfo.serviceInfo);
        }
        ComponentName findComponent = findComponent(arrayList);
        if (findComponent == null) {
            Fido2Log.info("Fido2CommunicationService", "ComponentName Null");
            return null;
        }
        intent.setComponent(findComponent);
        Fido2Log.info("Fido2CommunicationService", findComponent.toString());
        return intent;
    }

    /**
     * Returns a ClientResult over the service's result intent. Throws SDK_ERROR when binding
     * fails, the remote call fails or the wait is interrupted, and TIMEOUT when no answer comes
     * within timeoutSeconds.
     */
    @Override
    public final ClientResult sendRequest(int requestId, String message, Operation operation) throws Fido2Exception {
        Fido2Log.info("Fido2CommunicationService", "sendRequest requestId=" + requestId + ",operation=" + operation);
        Fido2Log.info("Fido2CommunicationService", "message=" + message);
        AccountServiceGuard.checkContext(super.contextRef);
        Intent buildIntent = buildIntent(requestId, message, operation);
        ServiceProxy serviceProxy = new ServiceProxy(super.contextRef.get(), super.baseIntent);
        long timeout = super.timeoutSeconds;
        Fido2Log.info("ServiceProxy", "process()");
        // Every failure raised directly in this method except the timeout uses this SDK_ERROR
        // status.
        Fido2SdkStatus fido2SdkStatus = Fido2SdkStatus.SDK_ERROR;
        Fido2Log.info("ServiceProxy", "checkServiceConnected()");
        // An existing binding counts as usable only if the service is set, marked connected, and
        // its binder both answers a ping and is alive; the first failing check is logged.
        boolean isConnected = false;
        if (serviceProxy.service == null) {
            Fido2Log.error("ServiceProxy", "mUAFOperation is Null");
        } else if (!serviceProxy.connected) {
            Fido2Log.error("ServiceProxy", "isConnecting false");
        } else if (!serviceProxy.service.asBinder().pingBinder()) {
            Fido2Log.error("ServiceProxy", "pingBinder false");
        } else if (!serviceProxy.service.asBinder().isBinderAlive()) {
            Fido2Log.error("ServiceProxy", "isBinderAlive false");
        } else {
            isConnected = true;
        }
        if (!isConnected) {
            Fido2Log.info("ServiceProxy", "bindService()");
            serviceProxy.connected = false;
            // A new zero-permit semaphore, so a permit left from an earlier bind cannot end the
            // wait below.
            serviceProxy.connectSemaphore = new Semaphore(0);
            boolean bound;
            try {
                boolean bindService = serviceProxy.appContext.bindService(serviceProxy.bindIntent, serviceProxy, Context.BIND_AUTO_CREATE);
                Fido2Log.info("ServiceProxy", "bindService result=" + bindService);
                bound = bindService;
            } catch (Exception e2) {
                e2.printStackTrace();
                Fido2Log.error("ServiceProxy", "bindService Exception:" + e2);
                bound = false;
            }
            if (bound) {
                try {
                    // Waits at most 5 seconds for the connection, separately from the request
                    // timeout; an interrupt restores the thread's interrupt flag and falls through
                    // to the connected check.
                    Fido2Log.info("ServiceProxy", "bindService end, isLocked=" + serviceProxy.connectSemaphore.tryAcquire(1, 5, TimeUnit.SECONDS));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Fido2Log.error("ServiceProxy", "bindService InterruptedException:" + e);
                    Thread.currentThread().interrupt();
                }
            }
            // Not connected after the wait, whether bindService refused, threw or timed out: a
            // bind that did succeed is undone before failing.
            if (!serviceProxy.connected) {
                if (bound) {
                    serviceProxy.appContext.unbindService(serviceProxy);
                }
                throw new Fido2Exception(fido2SdkStatus.getCode(), fido2SdkStatus.getMessage("bindService failed"));
            }
        }
        Fido2Log.info("ServiceProxy", "process start");
        // Clears any earlier result and gives the reply its own zero-permit semaphore before the
        // remote call, so only this request's answer ends the wait.
        serviceProxy.resultIntent = null;
        serviceProxy.resultSemaphore = new Semaphore(0);
        ServiceResultListener serviceResultListener = new ServiceResultListener(serviceProxy);
        try {
            serviceProxy.service.process(buildIntent, serviceResultListener);
            boolean tryAcquire = serviceProxy.resultSemaphore.tryAcquire(timeout, TimeUnit.SECONDS);
            Fido2Log.info("ServiceProxy", "process mServiceOperationLock isLocked=" + tryAcquire);
            // This TIMEOUT is not caught by the handlers below; it propagates once the finally
            // block has unbound.
            if (!tryAcquire) {
                throw new Fido2Exception(Fido2SdkStatus.TIMEOUT.getCode(), Fido2SdkStatus.TIMEOUT.getMessage());
            }
        } catch (RemoteException e3) {
            e3.printStackTrace();
            Fido2Log.error("ServiceProxy", e3.toString());
            throw new Fido2Exception(fido2SdkStatus.getCode(), fido2SdkStatus.getMessage(e3.toString()));
        } catch (InterruptedException e4) {
            e4.printStackTrace();
            Fido2Log.error("ServiceProxy", "process InterruptedException:" + e4);
            throw new Fido2Exception(fido2SdkStatus.getCode(), fido2SdkStatus.getMessage(e4.toString()));
        } finally {
            Fido2Log.info("ServiceProxy", "release()");
            // Runs on success and on every throw, so after each request the proxy is marked
            // disconnected and the service is unbound.
            serviceProxy.connected = false;
            if (serviceProxy.service != null) {
                Fido2Log.info("ServiceProxy", "release unbindService");
                serviceProxy.appContext.unbindService(serviceProxy);
                serviceProxy.service = null;
            }
        }
        Fido2Log.info("ServiceProxy", "process end");
        // resultIntent is whatever the listener left after the wait; it was reset to null before
        // the call.
        ClientResult serviceResponse = new ClientResult(serviceProxy.resultIntent);
        Fido2Log.info("Fido2CommunicationService", serviceResponse.toString());
        return serviceResponse;
    }
}
