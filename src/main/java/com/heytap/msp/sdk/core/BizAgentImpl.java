/*
 * Routes business requests from the SDK to a separate MSP app process. execute hands each request
 * to a shared executor, where doExecute checks that the app is installed, carries the expected
 * signature and is not a builtin build, and then picks a transport: non-silent requests use
 * MspBinderManager's intent path, and silent ones use an AIDL binder when one can be obtained. On
 * the AIDL path the request is serialized to JSON inside an IpcRequest, and the remote callback
 * maps response codes to delivery, retry or intent fallback through MspRouter. The
 * MspBinderManager and MspRouter singletons hold the shared binder and deliver the results.
 */
package com.heytap.msp.sdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.heytap.msp.IBizBinder;
import com.heytap.msp.IBizBinderCallback;
import com.heytap.msp.IpcRequest;
import com.heytap.msp.IpcResponse;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.base.MspRouter;
import com.heytap.msp.sdk.base.common.executor.impl.ExecutorHolder;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.AppUtil;
import com.heytap.msp.sdk.base.common.util.CaptchaRouter;
import com.heytap.msp.sdk.base.common.util.CheckSafeTask;
import com.heytap.msp.sdk.base.interfaces.IBizAgent;
import com.heytap.msp.sdk.base.interfaces.IMspStatistics;
import com.heytap.msp.sdk.common.dialog.CommonDialog;
import com.heytap.msp.sdk.common.dialog.DialogHelper;
import com.heytap.msp.sdk.common.dialog.OnCallback;
import com.heytap.msp.sdk.common.utils.ActivityLifeCallBack;
import com.heytap.msp.sdk.common.utils.KeyPath;
import com.heytap.msp.sdk.common.utils.SdkUtil;
import com.oplus.pay.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class BizAgentImpl implements IBizAgent {
    private static final String TAG = "BizAgentImpl";
    private Context context;
    private KeyPath keyPath;
    private IMspStatistics statistics;
    /**
     * Set only by showUnInstallDialog, which runs on the UI thread, and dismissed from the
     * dialog's confirm callback.
     */
    private Dialog dialog = null;
    /**
     * Guards against stacking a second uninstall dialog. It is volatile because the flag is read
     * and written from UI-thread callbacks, while requests are processed on executor threads.
     */
    private volatile boolean dialogShowing = false;
    /**
     * When false, a builtin-app failure (code 30511) is reported without ever showing the
     * uninstall dialog.
     */
    private boolean needCheckMspAppVersion = false;

    /**
     * Receives the binder chosen by pingBinderWithTimeout, which is either the original one or a
     * freshly fetched one.
     */
    interface PingBinderCallBack {
        void onPinged(IBizBinder iBizBinder);
    }

    public BizAgentImpl(Context context, IMspStatistics iMspStatistics, boolean mIsNeedCheckMspAppVersion) {
        this.context = context;
        this.keyPath = new KeyPath();
        this.statistics = iMspStatistics;
        this.needCheckMspAppVersion = mIsNeedCheckMspAppVersion;
        MspLog.i(TAG, "mIsNeedCheckMspAppVersion = " + this.needCheckMspAppVersion);
    }

    @Override
    public Activity getTopActivity() {
        return ActivityLifeCallBack.getInstance().getActivity();
    }

    @Override
    public void onKeyPath(int i, Request request, Object... objArr) {
        this.keyPath.onKeyPath(i, request, objArr);
    }

    @Override
    public void syncMspVersionInfo() {
    }

    @Override
    public void initOnSubThread() {
        MspLog.debug("BizAgentImpl", "initOnSubThread");
        tryToStartMspService();
    }

    /**
     * In safe mode the router decides whether the app is used; outside safe mode pre-start always
     * happens.
     */
    private void preStartMspApp() {
        boolean useApp;
        if (CheckSafeTask.isSafeMode()) {
            useApp = MspRouter.getInstance().isUseApp();
        } else {
            useApp = true;
        }
        MspLog.debug(TAG, "useApp = " + useApp);
        if (useApp) {
            MspLog.debug(TAG, "MSP APP pre start");
            MspBinderManager.getInstance().preStart();
        }
    }

    public void tryToStartMspService() {
        MspLog.debug("BizAgentImpl", "tryToStartMspService");
        // Both conditions must hold to take the app path. Otherwise the router's provider lookup
        // is used, and any Throwable from it is logged and swallowed so that initialization on the
        // sub-thread continues.
        if (SdkUtil.isInstallTargetVersionApp(this.context) && MspRouter.getInstance().hasMspApk()) {
            MspLog.debug(TAG, "MSP APK exist");
            preStartMspApp();
            return;
        }
        MspLog.debug("BizAgentImpl", "findProvider");
        try {
            MspRouter.getInstance().findProvider();
        } catch (Throwable error) {
            MspLog.error("BizAgentImpl", "asyncInitOther: " + error.getMessage());
        }
    }

    @Override
    public void destroy() {
        MspBinderManager.getInstance().release();
    }

    @Override
    public String getMspVersionInfo() {
        return MspBinderManager.getInstance().getVersion();
    }

    @Override
    public boolean isInstallAppCustom(Context context) {
        return SdkUtil.isInstallAppCustom(context);
    }

    @Override
    public boolean hasBinder() {
        // Reports only whether a binder is cached right now; it does not bind or ping.
        return MspBinderManager.getInstance().getBinder() != null;
    }

    private void showUnInstallDialog(final Activity activity) {
        // A second call while the dialog is up does nothing, so repeated builtin failures produce
        // a single dialog.
        if (!this.dialogShowing) {
            this.dialog = new CommonDialog(activity, this.context.getString(R.string.tx_msp_version_incorrect), this.context.getString(R.string.tx_msp_version_incorrect_tips), this.context.getString(R.string.tx_go_uninstall), true, new OnCallback() {

                @Override
                public void confirm() {
                    // The flag is cleared before uninstalling so that a later failure can show the
                    // dialog again.
                    BizAgentImpl.this.dialog.dismiss();
                    BizAgentImpl.this.dialogShowing = false;
                    AppUtil.uninstallApp(activity, "com.heytap.htms");
                }

                @Override
                public void updateConfirm() {
                }

                @Override
                public void cancel() {
                }
            });
            MspLog.debug(TAG, "showUnInstallDialog");
            this.dialog.show();
            // The flag is set after show(), which is safe because this method only runs on the UI
            // thread via showUnInstallDialogOnTop.
            this.dialogShowing = true;
        }
    }

    // Pings the binder on a worker thread; if it does not answer within 2s a fresh binder is fetched.
    private void pingBinderWithTimeout(IBizBinder iBizBinder, PingBinderCallBack pingBinderCallBack) {
        // The latch lets the calling thread wait for the worker's ping. The flag starts true, so
        // if await times out the binder is treated as dead.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final AtomicBoolean atomicBoolean = new AtomicBoolean(true);
        final IBizBinder pingTarget = iBizBinder;
        ExecutorHolder.getExecutor().execute(() -> pingBinder(pingTarget, atomicBoolean, countDownLatch));
        IBizBinder result = iBizBinder;
        try {
            countDownLatch.await(2000, TimeUnit.MILLISECONDS);
            if (atomicBoolean.get()) {
                // Reached when the ping timed out or returned false; fetchBinder(false) replaces
                // the binder that is passed on. After an interruption, result stays the original
                // binder.
                result = MspBinderManager.getInstance().fetchBinder(false);
            }
        } catch (InterruptedException e) {
            MspLog.error("BizAgentImpl", e.getMessage());
        }
        // The callback runs synchronously on the calling thread, so the caller can read its result
        // right after this method returns.
        pingBinderCallBack.onPinged(result);
    }

    private static void pingBinder(IBizBinder binder, AtomicBoolean b, CountDownLatch latch) {
        boolean alive = binder.asBinder().pingBinder();
        // The flag is cleared before countDown, only when the ping succeeds, so the waiting
        // thread reads false once await returns.
        b.set(!alive);
        // countDown must follow the set so that the awaiting thread sees the final flag value.
        latch.countDown();
    }

    @Override
    public <T extends Response> void execute(Request request, Class<T> cls) {
        MspLog.debug("BizAgentImpl", "execute()");
        // Returns immediately; all checks, dialogs and IPC happen later on an executor thread.
        ExecutorHolder.getExecutor().execute(() -> doExecute(request, cls));
    }

    private <T extends Response> void doExecute(Request request, Class<T> cls) {
        if (!SdkUtil.isInstallAppCustom(this.context)) {
            // Event 4 is reported to the router before the download dialog is shown.
            MspRouter.getInstance().reportEvent(4, request);
            // doExecute normally runs on the executor, so the dialog is usually posted to the main
            // looper; it is shown directly only when this already runs on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showDownloadDialog(request);
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            final Request request2 = request;
            handler.post(new Runnable() {

                public void run() {
                    BizAgentImpl.this.showDownloadDialog(request2);
                }
            });
        } else if (!"c44ddd883807f4f97e75b47a2584f6b1".equals(AppUtil.getAppSignature(this.context, "com.heytap.htms"))) {
            MspLog.debug(TAG, "msp app signature match failure");
            MspRouter.getInstance().notifyFailure(request, Response.create(30512, "MSP app signature abnormality", cls));
        } else if (isNotBuiltinApp(request)) {
            connectPreferAidl(request, cls);
        } else {
            MspRouter.getInstance().notifyFailure(request, Response.create(30511, "outgoing device installed builtin version msp-app", cls));
            // The uninstall prompt is shown only for non-silent requests and only when version
            // checking was enabled in the constructor.
            if (request.getBizRequest() != null && !request.getBizRequest().isSilentMode() && this.needCheckMspAppVersion) {
                showUnInstallDialogOnTop();
            }
        }
    }

    private boolean isNotBuiltinApp(Request request) {
        // In safe mode the app-tag check is skipped and the app always counts as non-builtin.
        if (CheckSafeTask.isSafeMode()) {
            return true;
        }
        // The tag is lower-cased before matching, so a tag such as "MSP_BTIN" becomes "msp_btin",
        // matches "btin" and is treated as builtin.
        String lowerCase = AppUtil.getAppTag(this.context).toLowerCase();
        if (lowerCase.contains("builtin") || lowerCase.contains("btin")) {
            return false;
        }
        return true;
    }

    private <T extends Response> void connectPreferAidl(Request request, Class<T> cls) {
        MspLog.debug("IpcConnectionManager", "connect2() request:" + request.toString());
        // A request with no biz request, or one that is not silent, always goes through the intent
        // path; only silent requests try AIDL.
        if (request.getBizRequest() == null || !request.getBizRequest().isSilentMode()) {
            connectUseIntent(request, cls);
            return;
        }
        IBizBinder binder = MspBinderManager.getInstance().getBinder();
        if (binder == null) {
            // When no binder is cached, a bind is attempted; if that also yields null, the request
            // falls back to the intent path.
            binder = MspBinderManager.getInstance().bindService(false);
        }
        if (binder != null) {
            connectAppUseAidl(request, cls);
        } else {
            MspLog.debug("IpcConnectionManager", "binder is null, use intent");
            connectUseIntent(request, cls);
        }
    }

    private <T extends Response> void connectUseIntent(Request request, Class<T> cls) {
        MspLog.debug(TAG, "connectUseIntent()");
        ExecutorHolder.getExecutor().execute(() -> {
            // App id and package name are stamped on the request just before it is handed over, as
            // connectAppUseAidl also does for the AIDL path.
            request.getBaseRequest().setAppId(AppUtil.getAppId(BizAgentImpl.this.context));
            request.getBaseRequest().setAppPackageName(AppUtil.getPackageName(BizAgentImpl.this.context));
            MspBinderManager.getInstance().connectUseIntent(request, cls);
        });
    }

    private void showDownloadDialog(Request request) {
        MspLog.debug(TAG, "needDownload prepare call DialogHelper show");
        // The dialog is anchored to the currently tracked top activity and receives this agent and
        // the request's bizNo.
        new DialogHelper(this.context, ActivityLifeCallBack.getInstance().getActivity(), this, request.getBaseRequest().getBizNo())
                .showDownloadDialog(request);
    }

    private void showUnInstallDialogOnTop() {
        final Activity topActivity = getTopActivity();
        // With no tracked activity, the prompt is silently skipped.
        if (topActivity != null) {
            topActivity.runOnUiThread(() -> showUnInstallDialog(topActivity));
        }
    }

    private <U extends IInterface, T extends Response> void executeBinderRequest(final String requestId, final IpcRequest ipcRequest, final Class<T> cls) throws RemoteException {
        IBizBinder binder = MspBinderManager.getInstance().getBinder();
        // Without a cached binder the method returns without delivering any result for requestId.
        if (binder == null) {
            MspLog.i("BizAgentImpl", "binder is null");
            return;
        }
        final IBizBinder[] iBizBinderArr = {null};
        // The liveness ping only happens when the check target is installed. If the ping path ends
        // with a null binder, the request is dropped without a result.
        if (MspBinderManager.getInstance().isInstalled(CheckSafeTask.getCheckTarget())) {
            pingBinderWithTimeout(binder, new PingBinderCallBack() {

                @Override
                public void onPinged(IBizBinder iBizBinder) {
                    iBizBinderArr[0] = iBizBinder;
                }
            });
            if (iBizBinderArr[0] == null) {
                MspLog.i("BizAgentImpl", "binder is null");
                return;
            }
        }
        // When no ping was done, the cached binder is read again here rather than reusing the
        // local variable.
        final IBizBinder targetBinder = iBizBinderArr[0] != null ? iBizBinderArr[0] : MspBinderManager.getInstance().getBinder();
        targetBinder.execute(ipcRequest, new IBizBinderCallback.Stub() {

            @Override
            public void call(IpcResponse ipcResponse) {
                MspLog.debugLazy(BizAgentImpl.TAG, () -> "IpcResponse:" + (ipcResponse == null ? "null" : ipcResponse.toString()));
                if (ipcResponse == null) {
                    // A null response is delivered as a null result, and reportResult is skipped
                    // because of the early return.
                    MspRouter.getInstance().deliverResult(requestId, null);
                    return;
                }
                if (ipcResponse.getCode() == 0) {
                    MspLog.debug(BizAgentImpl.TAG, "fetch remote result success");
                    // Code 0 means success: the JSON body is parsed into cls and delivered under
                    // the original requestId.
                    MspRouter.getInstance().deliverResult(requestId, CaptchaRouter.parse(ipcResponse.getBody(), cls));
                } else if (20006 == ipcResponse.getCode()) {
                    // the remote side asks to fall back to the intent connection
                    Response parse = CaptchaRouter.parse(ipcResponse.getBody(), cls);
                    MspLog.debugLazy(BizAgentImpl.TAG, () -> "response data:" + (parse == null ? "null" : parse.toString()));
                    try {
                        // The original Request is rebuilt from the JSON params using the class
                        // name stored in bizClass, then resent over the intent path. No result is
                        // delivered here for requestId.
                        Request request = (Request) CaptchaRouter.parse(ipcRequest.getParams(), Class.forName(ipcRequest.getBizClass()));
                        MspLog.debug(BizAgentImpl.TAG, "IpcResponse code = 2006 connectAppUseIntent");
                        BizAgentImpl.this.connectUseIntent(request, cls);
                    } catch (ClassNotFoundException unused) {
                        MspLog.error(BizAgentImpl.TAG, "ClassNotFoundException ClassName:" + ipcRequest.getBizClass());
                    }
                } else {
                    MspLog.debugLazy(BizAgentImpl.TAG, () -> "fetch remote result fail");
                    MspLog.debugLazy(BizAgentImpl.TAG, () -> "result:" + ipcResponse.getBody() + ",responseType:" + cls.getName());
                    // Any nonzero code other than 20006 and 20003 is treated as a final answer:
                    // the body is parsed and delivered as is.
                    if (ipcResponse.getCode() != 20003) {
                        Response result = CaptchaRouter.parse(ipcResponse.getBody(), cls);
                        MspLog.debugLazy(BizAgentImpl.TAG, () -> "response data:" + (result == null ? "null" : result.toString()));
                        MspRouter.getInstance().deliverResult(requestId, result);
                    } else {
                        // retry once on the same binder after a short pause
                        try {
                            // The sleep runs on the thread executing this binder callback, and
                            // only one retry is made. The retry's result is delivered whatever its
                            // code.
                            Thread.sleep(1000);
                            targetBinder.execute(ipcRequest, new IBizBinderCallback.Stub() {

                                @Override
                                public void call(IpcResponse ipcResponse) {
                                    if (ipcResponse == null) {
                                        MspRouter.getInstance().deliverResult(requestId, null);
                                        return;
                                    }
                                    Response parse = CaptchaRouter.parse(ipcResponse.getBody(), cls);
                                    MspLog.debugLazy(BizAgentImpl.TAG, () -> "response data:" + (parse == null ? "null" : parse.toString()));
                                    MspRouter.getInstance().deliverResult(requestId, parse);
                                }
                            });
                        } catch (InterruptedException e) {
                            MspLog.error(BizAgentImpl.TAG, "exeBinder: Interrupted! " + e.getMessage());
                            // The interrupt status is restored and nothing is delivered for this
                            // request.
                            Thread.currentThread().interrupt();
                        } catch (Exception e2) {
                            MspLog.error(BizAgentImpl.TAG, "exeBinder: " + e2.getMessage());
                            // Any other failure of the retry call is delivered as a 10502 response
                            // so that the caller still gets a result.
                            MspRouter.getInstance().deliverResult(requestId, Response.create(10502, "AIDL remote exception:" + e2.getMessage(), cls));
                        }
                    }
                }
                // Reached for every non-null response, whichever branch handled it.
                MspBinderManager.getInstance().reportResult(0, 0);
            }
        });
    }

    @Override
    public <T extends Response> void connectAppUseAidl(Request request, Class<T> cls) {
        ExecutorHolder.getExecutor().execute(() -> {
            MspLog.debugLazy(TAG, () -> "connectUseAIDL() request:" + request.toString());
            IpcRequest ipcRequest = new IpcRequest();
            if (request.getBaseRequest().getSdkVersion().matches("^(\\d)+(\\.\\d+){1,3}$")
                    && request.getBizRequest().getAppMinVersion().matches("^(\\d)+(\\.\\d+){1,3}$")
                    && request.getBizRequest().getModuleMinVersion().matches("^(\\d)+(\\.\\d+){1,3}$")) {
                request.getBaseRequest().setAppId(AppUtil.getAppId(BizAgentImpl.this.context));
                request.getBaseRequest().setAppPackageName(AppUtil.getPackageName(BizAgentImpl.this.context));
                // The class name travels with the JSON params so that the 20006 fallback can
                // deserialize the request back into its concrete type.
                ipcRequest.setBizClass(request.getClass().getName());
                String params = CaptchaRouter.toJson(request);
                MspLog.debug(TAG, params);
                ipcRequest.setParams(params);
                try {
                    executeBinderRequest(request.getRequestId(), ipcRequest, cls);
                } catch (RemoteException e) {
                    MspLog.error(TAG, "connectAppUseAidl: " + e.getMessage());
                    MspLog.error(TAG, "AIDL remote exception:" + e.getMessage());
                    // A RemoteException from the binder call is reported through notifyFailure as
                    // code 10502, unlike callback-side failures, which use deliverResult.
                    MspRouter.getInstance().notifyFailure(request, Response.create(10502, "AIDL remote exception:" + e.getMessage(), cls));
                }
            } else {
                MspLog.error(TAG, "Version format error for the request parameter");
                MspRouter.getInstance().notifyFailure(request, Response.create(30503, "Version format error for the request parameter", cls));
            }
        });
    }
}
