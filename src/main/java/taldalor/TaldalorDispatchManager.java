/*
 * Receives hot-patch messages, checks them and hands them to a PatchTaskManager on a single
 * background dispatch thread, and reports this app's registration id to a server. init must run
 * first because it builds the storage, the task manager, the handler and the network receiver that
 * every other method uses. Content moves from processMessage (skips a repeat) through
 * processMessageEx (SDK key and app version check) and sendDelayedMessage (random delay) to
 * handleContent, which picks update, download or cancel by type. In push mode onRegisterStatus
 * starts postRegId, which retries up to three times per budget. In non-push mode
 * triggerRegIdReport pulls content over HTTPS instead, and triggerOfflineCheck replays stored work
 * once the network is back.
 */
package taldalor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.oplus.nearx.mivavik.sdk.net.status.NetStateChangeReceiver;
import com.oplus.nearx.mivavik.sdk.third.taldalor.data.TaldaLorContent;
import com.oplus.nearx.mivavik.sdk.third.taldalor.data.RegisterIdInfo;

import network.NetworkUtils;
import app.stats.EventReporter;
import codec.xor.AppUtils;
import codec.xor.XorByteCodec;
import https.HttpsUtils;
import hotfix.PatchListener;
import statistics.PatchStatistics;
import sign.SignGenerator;
import ofix.config.OFixSdkConfig;
import mivavik.task.PatchTaskManager;
import patch.storage.PatchStorage;
import push.message.TaldalorMessageParser;
import logging2.AppLogger;
import dispatch.DispatchInitializer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * OPush派发管理类
 */
public class TaldalorDispatchManager {
    private static final String TAG = "TaldalorDispathManager";
    /**
     * The four int arrays become URL strings only through XorByteCodec.xorJoinToString at request
     * time; the Default array is used unless isUrlEnv() selects the Test one, the regId pair in
     * postRegId and the report pair in reportRegId.
     */
    private static final int[] regIdUrlDefault = {121, 101, 101, 97, 98, 43, 62, 62, 112, 117, 97, 60, 121, 126, 101,
            119, 120, 105, 60, 114, 127, 60, 117, 116, 103, 63, 102, 112, 127, 104, 126, 125, 63, 114, 126, 124, 62,
            112, 117, 97, 62, 121, 126, 101, 119, 120, 105, 62, 112, 97, 120, 62, 103, 32, 62, 100, 97, 125, 126, 112,
            117};
    private static final int[] regIdUrlTest = {121, 101, 101, 97, 98, 43, 62, 62, 112, 117, 97, 60, 121, 126, 101,
            119, 120, 105, 60, 114, 127, 63, 121, 116, 104, 101, 112, 97, 124, 126, 115, 120, 63, 114, 126, 124, 62,
            112, 117, 97, 62, 121, 126, 101, 119, 120, 105, 62, 112, 97, 120, 62, 103, 32, 62, 100, 97, 125, 126, 112,
            117};
    private static final int[] reportUrlTest = {121, 101, 101, 97, 98, 43, 62, 62, 112, 117, 97, 60, 121, 126, 101,
            119, 120, 105, 60, 114, 127, 63, 121, 116, 104, 101, 112, 97, 124, 126, 115, 120, 63, 114, 126, 124, 62,
            112, 117, 97, 62, 121, 126, 101, 119, 120, 105, 62, 112, 97, 120, 62, 103, 32, 62, 114, 121, 116, 114, 122,
            68, 97, 117, 112, 101, 116};
    private static final int[] reportUrlDefault = {121, 101, 101, 97, 98, 43, 62, 62, 112, 117, 97, 60, 121, 126, 101,
            119, 120, 105, 60, 114, 127, 60, 101, 116, 98, 101, 63, 102, 112, 127, 104, 126, 125, 63, 114, 126, 124,
            62, 112, 117, 97, 62, 121, 126, 101, 119, 120, 105, 62, 112, 97, 120, 62, 103, 32, 62, 114, 121, 116, 114,
            122, 68, 97, 117, 112, 101, 116};

    /**
     * 消息类型，补丁下载
     */
    private static final int HOTFIX_TYPE_DOWNLOAD_PATCH = 2;
    /**
     * 消息类型，补丁更新
     */
    private static final int HOTFIX_TYPE_UD_PATCH = 1;
    /**
     * 消息类型，补丁下线
     */
    private static final int HOTFIX_TYPE_UNDO_PATCH = 3;

    /**
     * context, config and patchTaskManager are all set in init and then read on the dispatch
     * thread, so no dispatch message should be handled before init has completed.
     */
    private Context context;
    private OFixSdkConfig config;
    private PatchTaskManager patchTaskManager;
    /**
     * 消息分发线程
     */
    private HandlerThread handlerThread  = new HandlerThread("dispatch");
    /**
     * 消息分发handler
     */
    private Handler handler;
    /**
     * 网络状态变化广播接收器
     */
    private NetStateChangeReceiver netStateReceiver;
    /**
     * regId 上报失败后的重试次数
     */
    private int retryCount = 0;

    /**
     * 消息 -1 的回调监听器
     */
    private PatchListener listener;

    /**
     * Message codes: -1 calls the listener, 0 posts the regId, 1 handles the TaldaLorContent in
     * obj, 2 processes offline tasks, 3 pulls a message; all run one after another on the dispatch
     * thread, so their network calls and storage updates never overlap.
     */
    private class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (listener != null) {
                        listener.onMessage();
                    }
                    break;
                case 0:
                    postRegId();
                    break;
                case 1:
                    TaldaLorContent content = (TaldaLorContent) msg.obj;
                    handleContent(content);
                    break;
                case 2:
                    processOfflineTasks();
                    break;
                case 3:
                    reportRegId();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback, as the
            // Handler.Callback contract defines; the plain Handler built in init adds nothing
            // there.
            return false;
        }
    }

    /**
     * 初始化
     */
    public void init(Context context, OFixSdkConfig taldalorConfig) {
        AppLogger.debug(TAG, "init .........................");
        this.context = context;
        if (context == null) {
            throw new IllegalStateException("context can not be null, dispatch init failure !");
        }

        this.config = taldalorConfig;
        // The PatchStorage singleton is initialised before any dispatch message can run, since
        // every handler below reads or writes it.
        PatchStorage.getInstance().init(context);
        // 补丁执行管理类初始化
        patchTaskManager = new PatchTaskManager();
        patchTaskManager.initialize(context, taldalorConfig);

        //消息分发器初始化
        if (patchTaskManager == null) {
            throw new IllegalStateException("mPatchTaskManager can not be null, dispatch init failure !");
        }

        // The thread name includes the SDK key, so each key gets its own distinctly named dispatch
        // thread; the handler is built only after start() because getLooper() returns null for a
        // thread that has not been started.
        handlerThread  = new HandlerThread("dispatch" + config.getAuthConfig().getSdkKey());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new MessageCallback());

        DispatchInitializer.getInstance().init(context, config);

        //注册网络监听广播
        registerNetReceiver(context);
        AppLogger.debug(TAG, "init ++++++++++++++++++++++++++++++++++");

    }

    /**
     * 离线任务处理触发器
     */
    public void triggerOfflineCheck() {
        // Posts code 2 with no delay; handler is only created in init.
        Message message = handler.obtainMessage();
        message.what = 2;
        handler.sendMessage(message);
    }

    /**
     * 非推送模式下的补丁消息拉取触发器
     */
    public void triggerRegIdReport() {
        if (config != null) {
            // In push mode registration goes through onRegisterStatus instead, so this pull runs
            // only when push is disabled.
            if (config.getAuthConfig().isEnablePush()) {
                return;
            }
            Message message = handler.obtainMessage();
            message.what = 3;
            handler.sendMessage(message);
        }
    }

    /**
     * 推送注册状态回调
     */
    public void onRegisterStatus(boolean status) {
        AppLogger.info(TAG, "onRegisterStatus start");
        if (status) {
            // A successful registration resets the retry budget so postRegId can again retry up to
            // three times.
            retryCount = 0;
            sendPostMessage(0);
        }
    }

    /**
     * regId上报
     */
    public void sendPostMessage(long timeDelay) {
        AppLogger.info(TAG, "sendPostMessage delayTime： " + timeDelay);
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 0;
            // Delay is in milliseconds: 0 from onRegisterStatus, 15000 from retryPostRegId, 3000
            // from processOfflineTasks; nothing is queued while handler is null.
            handler.sendMessageDelayed(message, timeDelay);
        }
    }

    /**
     * OPush消息处理
     */
    public void processMessage(TaldaLorContent taldaLorContent) {
        AppLogger.debug(TAG, "processMessage taldaLorContent : " + taldaLorContent.toString());
        String sdkKey = config.getAuthConfig().getSdkKey();
        // Content equal, by compareEqual, to the last message saved for this SDK key is dropped,
        // so a repeated message does not repeat a patch action; processMessageEx skips this check,
        // which lets stored messages be replayed.
        TaldaLorContent lastContent = PatchStorage.getInstance().getSavedOpMsgByKey(sdkKey);
        if (lastContent != null && taldaLorContent.compareEqual(lastContent)) {
            AppLogger.debug(TAG, "processMessage taldaLorContent is exist !");
            return;
        }
        processMessageEx(taldaLorContent);
    }

    /**
     * 校验sdkKey与App版本后分发消息
     */
    public void processMessageEx(TaldaLorContent taldaLorContent) {
        String sdkKey = config.getAuthConfig().getSdkKey();
        // A message is accepted only when its SDK key equals the configured key ignoring case and
        // its app version code, passed as a string, passes AppUtils.isVersionMatched for the
        // running app.
        if (config.getAuthConfig() != null && !TextUtils.isEmpty(sdkKey)
                && sdkKey.equalsIgnoreCase(taldaLorContent.getSdkKey())) {
            if (AppUtils.isVersionMatched(context, "" + taldaLorContent.getAppVersionCode())) {
                AppLogger.debug(TAG, "verify App Version pass!! ");
                // Saving before scheduling makes processMessage treat this content as the last
                // message from now on.
                PatchStorage.getInstance().saveOpMsgForKey(sdkKey, taldaLorContent);
                sendDelayedMessage(taldaLorContent);
            } else {
                AppLogger.error(TAG, "processMessageEx app version verify failure !");
            }
        } else {
            AppLogger.error(TAG, "processMessageEx sdkKey verify failure !");
        }
    }

    /**
     * 派发同类型热修复消息给自身处理类
     */
    public void sendDelayedMessage(TaldaLorContent taldaLorContent) {
        if (handler != null) {
            //首先清除没有发送但未执行的消息
            handler.removeMessages(1);
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = taldaLorContent;
            long time = taldaLorContent.getTime(); //单位秒
            //Math.random返回值取值范围是0.0 =< x < 1.0
            int rndDelay = (int) (Math.random() * time) * 1000;
            AppLogger.debug(TAG, "sendMessage rndDelay : " + rndDelay + "ms" + " timestamp : " + System.currentTimeMillis());
            //清除本地缓存
            PatchStorage.getInstance().clearCachedState(config.getAuthConfig().getSdkKey());
            // Persisting the content lets processOfflineTasks read it back through getDelayInfo
            // and replay it with zero delay.
            PatchStorage.getInstance().saveDelayInfo(taldaLorContent);
            handler.sendMessageDelayed(message, rndDelay);
        } else {
            AppLogger.debug(TAG, "sendMessage mDispatchHandler is null ");
        }
    }

    /**
     * 按消息类型分发OPush补丁消息
     */
    private void handleContent(TaldaLorContent taldaLorContent) {
        AppLogger.debug(TAG, "sendMessage timestamp : " + System.currentTimeMillis());
        String sdkKey = config.getAuthConfig().getSdkKey();
        // Receipt is reported before the type switch, so content of any type is reported.
        EventReporter.getInstance().reportPatchMessageReceived(context, taldaLorContent.getId(), sdkKey);

        // An existing temporary patch jar in the cache directory is made writable before any patch
        // task runs.
        File file = new File(context.getCacheDir() + File.separator + "robust" + File.separator + "patch_temp.jar");
        if (file.exists()) {
            file.setWritable(true);
        }
        // Type 1 updates, 2 downloads and 3 cancels a patch; any other value is ignored after the
        // receipt report.
        switch (taldaLorContent.getType()) {
            case HOTFIX_TYPE_UD_PATCH:
                dispatchUpdatePatch(taldaLorContent);
                break;
            case HOTFIX_TYPE_DOWNLOAD_PATCH:
                dispatchDownloadPatch(taldaLorContent);
                break;
            case HOTFIX_TYPE_UNDO_PATCH:
                dispatchCancelPatch(taldaLorContent);
                break;
            default:
        }
    }

    /**
     * 非推送模式下，网络请求拉取补丁消息
     */
    private void reportRegId() {
        //进行网络状态判断
        if (!NetworkUtils.isNetworkConnected(context) || null == config) {
            AppLogger.error(TAG, "Network Unavailable, failure report registe id !");
            return;
        }

        String appKey = config.getPushConfig().getAppKey();
        Map<String, String> headerMap = new HashMap<>();
        if (config.getAuthConfig() != null) {
            // The sign header is generated from the SDK key, secret and current time in
            // milliseconds, so it differs for each request.
            headerMap.put("sign", SignGenerator.generate(config.getAuthConfig().getSdkKey(), config.getAuthConfig().getSdkSecret(), System.currentTimeMillis()));
        }
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(appKey)) {
            map.put("appKey", appKey);
        }
        map.put("sdkkey", config.getAuthConfig().getSdkKey());
        map.put("sdksecret", config.getAuthConfig().getSdkSecret());
        map.put("appPackageName", AppUtils.getPackageName(context));
        map.put("appVersionCode", "" + AppUtils.getVersionCode(context));
        // env is "1" when isResEnv() is true, otherwise "2".
        map.put("env", config.getAuthConfig().isResEnv() ? "1" : "2");
        //进行网络请求
        String url = XorByteCodec.xorJoinToString(new int[][]{reportUrlDefault});
        if (config.getAuthConfig().isUrlEnv()) {
            url = XorByteCodec.xorJoinToString(new int[][]{reportUrlTest});
        }
        String response = HttpsUtils.post(url, headerMap, map, null);
        // TextUtils.isEmpty covers both null and "", so a failed or empty response ends the pull
        // with nothing processed.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        System.out.println("response : " + response);
        //解析
        TaldaLorContent taldaLorContent = TaldalorMessageParser.parseTaldalorContent(response);
        // Parsed content goes on only when nothing is saved under its SDK key joined with its id,
        // and processMessage then also compares it with the last message for the SDK key.
        if (null != taldaLorContent && null == PatchStorage.getInstance().getSavedOpMsg(taldaLorContent.getSdkKey() + taldaLorContent.getId())) {
            processMessage(taldaLorContent);
        }
    }

    /**
     * 注册regId向app bg后台上报失败，15秒之后重新上报，最多上报三次
     */
    private void retryPostRegId() {
        AppLogger.info(TAG, "failure postPushRegId");
        //上报失败持久化处理
        PatchStorage.getInstance().putInt("do_post_regid_key", 1);

        // Without network no timed retry is queued; the pending flag leaves the retry to
        // processOfflineTasks.
        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }

        // Failures with retryCount 0, 1 and 2 each schedule a retry 15 s later and raise it to 1,
        // 2 and 3; a fourth failure schedules nothing until onRegisterStatus or
        // processOfflineTasks resets the count.
        if (retryCount < 3) {
            retryCount++;
            sendPostMessage(15000);
        }
    }

    /**
     * 成功向app bg服务上报regId
     */
    private void onRegIdPosted(RegisterIdInfo regIdInfo) {
        AppLogger.info(TAG, "successfully postPushRegId");
        // 上报成功数据持久化处理
        PatchStorage.getInstance().putInt("do_post_regid_key", 0);
        String sdkKey = config.getAuthConfig().getSdkKey();
        // Storing the posted info lets postRegId skip the request next time when nothing has
        // changed.
        PatchStorage.getInstance().saveRegisterId(sdkKey, regIdInfo);
        //具备上报状态
        PatchStatistics.getInstance().setReportReady(true);
    }

    /**
     * post RegId to server
     */
    private void postRegId() {
        AppLogger.info(TAG, "postTaldalorRegId start");
        // Missing network or config marks the regId pending instead of retrying, so
        // processOfflineTasks posts it later.
        if (!NetworkUtils.isNetworkConnected(context) || null == config) {
            AppLogger.error(TAG, "Network Unavailable, failure report registe id !");

            //标记regId待上报
            PatchStorage.getInstance().putInt("do_post_regid_key", 1);
            return;
        }

        String appKey = config.getPushConfig().getAppKey();
        String label = config.getPushConfig().getLabel();
        String regId = config.getPushConfig().getRegId();

        // An empty regId is treated like a failed post and uses up one of the three retries.
        if (TextUtils.isEmpty(regId)) {
            AppLogger.error(TAG, "RegId is null , failure report registe id !");
            retryPostRegId();
            return;
        }

        String sdkKey = config.getAuthConfig().getSdkKey();

        RegisterIdInfo regIdInfo = new RegisterIdInfo();
        regIdInfo.setAppKey(appKey);
        regIdInfo.setAppPackageName(AppUtils.getPackageName(context));
        regIdInfo.setAppVersionCode("" + AppUtils.getVersionCode(context));
        regIdInfo.setLabel(label);
        regIdInfo.setRegId(regId);
        regIdInfo.setSdkKey(sdkKey);
        RegisterIdInfo mRegisterInfo = PatchStorage.getInstance().getRegisterIdInfo(sdkKey);
        // Compared with the info stored by onRegIdPosted; when the same data was already posted,
        // only report readiness is set and no request is made.
        if (regIdInfo.compareEqual(mRegisterInfo)) {
            AppLogger.info(TAG, "no registerIdInfo changed");
            //不需要上报
            PatchStatistics.getInstance().setReportReady(true);
            return;
        }

        RegisterIdInfo registerIdInfo = regIdInfo;
        Map<String, String> headerMap = new HashMap<>();
        if (config.getAuthConfig() != null) {
            headerMap.put("sign", SignGenerator.generate(config.getAuthConfig().getSdkKey(), config.getAuthConfig().getSdkSecret(), System.currentTimeMillis()));
        }
        Map<String, String> map = new HashMap<>();
        map.put("appKey", registerIdInfo.getAppKey());
        map.put("appPackageName", registerIdInfo.getAppPackageName());
        map.put("appVersionCode", registerIdInfo.getAppVersionCode());
        map.put("label", registerIdInfo.getLabel());
        map.put("regId", registerIdInfo.getRegId());
        map.put("sdkKey", registerIdInfo.getSdkKey());

        //进行网络请求
        String url = XorByteCodec.xorJoinToString(new int[][]{regIdUrlDefault});
        if (config.getAuthConfig().isUrlEnv()) {
            url = XorByteCodec.xorJoinToString(new int[][]{regIdUrlTest});
        }
        // Any non-empty response body counts as success; null or empty goes to retryPostRegId.
        if (!TextUtils.isEmpty(HttpsUtils.post(url, headerMap, map, null))) {
            onRegIdPosted(registerIdInfo);
        } else {
            retryPostRegId();
        }
    }

    /**
     * 更新补丁
     */
    private void dispatchUpdatePatch(TaldaLorContent taldaLorContent) {
        // patchTaskManager is created in init, so a null here means init has not run and the
        // message is dropped.
        if (patchTaskManager != null) {
            patchTaskManager.updatePatch(taldaLorContent);
        }
    }

    /**
     * 下线补丁
     */
    private void dispatchCancelPatch(TaldaLorContent taldaLorContent) {
        if (patchTaskManager != null) {
            patchTaskManager.cancelPatch(taldaLorContent);
        }
    }

    /**
     * 下载补丁
     */
    private void dispatchDownloadPatch(TaldaLorContent taldaLorContent) {
        if (patchTaskManager != null) {
            patchTaskManager.downloadPatch(taldaLorContent);
        }
    }

    /**
     * 注册网络状态检测监听器
     */
    @SuppressLint("WrongConstant")
    private void registerNetReceiver(Context context) {
        //实例化IntentFilter对象,用于进行网络状态检测
        IntentFilter filter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        //创建接收器并且注册
        netStateReceiver = new NetStateChangeReceiver(this);
        // With a broadcast permission, only senders holding CHANGE_NETWORK_STATE reach this
        // receiver; the receiver is given this manager.
        context.registerReceiver(netStateReceiver, filter, "android.permission.CHANGE_NETWORK_STATE", null);
    }

    /**
     * 处理离线期间缓存的补丁任务或上报
     */
    private void processOfflineTasks() {
        // config stays null until init runs, so nothing is done before then.
        if (config == null) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            AppLogger.error(TAG, "Network unAvailable");
            return;
        }
        String sdkKey = config.getAuthConfig().getSdkKey();
        // In non-push mode a stored delayed message is replayed at once, otherwise the task
        // manager is told the network is up; the regId and offline-message steps below are
        // push-only and are skipped.
        if (config != null && !config.getAuthConfig().isEnablePush()) {
            TaldaLorContent content = PatchStorage.getInstance().getDelayInfo(sdkKey);
            if (null != content) {
                AppLogger.debug(TAG, "start to deal delay update failure task ...");
                content.setTime(0);
                processMessageEx(content);
            } else {
                patchTaskManager.onNetworkChanged(true);
            }
            return;
        }

        // A restored network gives postRegId a fresh budget of three retries.
        retryCount = 0;

        // 先通知RegId结果上报
        if (PatchStorage.getInstance().getInt("do_post_regid_key", 0) != 0) {
            AppLogger.debug(TAG, "retry report regid information .");
            sendPostMessage(3000);
        }

        // Checks run in order: stored offline message, then delayed content, then the network
        // notice, and only the first one found runs; setting time to 0 makes sendDelayedMessage
        // schedule it with no delay, and processMessageEx skips the repeat check, since this
        // content may equal the last saved message.
        TaldaLorContent content = PatchStorage.getInstance().getUnobjOpMsg(sdkKey);
        if (null != content) {
            AppLogger.debug(TAG, "start to deal offline taldalor message ...");
            content.setTime(0);
            processMessageEx(content);
            return;
        }

        AppLogger.debug(TAG, "no offline taldalor message to deal .");

        content = PatchStorage.getInstance().getDelayInfo(sdkKey);
        if (null != content) {
            AppLogger.debug(TAG, "start to deal delay update failure task ...");
            content.setTime(0);
            processMessageEx(content);
            return;
        }

        AppLogger.debug(TAG, "no decreate event failure to deal .");

        // Reached only when no stored message or delayed content was found.
        patchTaskManager.onNetworkChanged(true);
    }

    static {
        // Registers this tag with the MivaVik log group when the class loads.
        AppLogger.register("TaldalorDispathManager", "MivaVik");
    }
}
