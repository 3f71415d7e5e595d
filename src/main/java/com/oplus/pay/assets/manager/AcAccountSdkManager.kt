/*
 * Wraps two account back ends behind one singleton: an `AccountKit` instance for devices where
 * `isNonThreeBrandDevice` holds, and the static `AcAccountManager` client for all others. `init`
 * must run first. It loads the app id and key, initializes `AcAccountManager` and switches its
 * environment, and until it succeeds the public methods return false, "" or an error Resource.
 * Each public method checks the device type on every call and takes one of the two paths. The
 * synchronous checks block the caller on a `CountDownLatch` with a timeout. The `LiveData`
 * variants post results from callbacks or from work run on `AppExecutors.instance.diskExecutor`.
 * One lazily created `accountKit` field is shared by every method that takes the `AccountKit`
 * path.
 */
package com.oplus.pay.assets.manager

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import account.AccountUserInfo
import app.appinfo.AppInfo
import app.concurrency.AppExecutors
import com.alibaba.android.arouter.launcher.ARouter
import com.heytap.msp.account.v1.AccountKit
import com.heytap.opnearmesdk.OPUtils
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.subscription.provider.IAccountEnvProvider
import com.platform.usercenter.account.ams.AcAccountConfig
import com.platform.usercenter.account.ams.AcAccountManager
import com.platform.usercenter.common.constants.AccountLoginStatus
import com.platform.usercenter.tools.env.EnvConstantManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import pay.storage.CacheHelper

/**
 * A Kotlin `object`, so `appId`, `appKey`, `initialized` and `accountKit` are process-wide state
 * shared by every caller and thread.
 */
object AcAccountSdkManager {

    /**
     * Written only by `loadConfigFromMetaData`, and empty until then. It doubles as the key passed
     * to `AcAccountManager.getClient` in `init`, `login`, `getAccountInfo` and the internal
     * helpers, so those calls use whatever id the last load produced.
     */
    internal var appId = ""
        private set

    /**
     * Filled together with `appId` by `loadConfigFromMetaData`. `init` refuses to continue when
     * either of the two is empty.
     */
    private var appKey = ""

    /**
     * Returns the current pair as it stands at call time. Before `init` or
     * `loadConfigFromMetaData` has run, both values are "".
     */
    fun getAppIdAndKey() = Pair(appId, appKey)

    @Volatile
    private var initialized = false

    /**
     * Created on first use by whichever `AccountKit`-path method runs first, using that caller's
     * `context`, and then reused by every later call no matter which context those calls pass. The
     * `*OnThread` helpers receive it as a parameter instead of reading this field again.
     */
    private var accountKit: AccountKit? = null
    /**
     * Computed at most once per process, on first access. In the code shown that first access is
     * the device-details log in `init`, so later reads reuse the cached Boolean. The `as Boolean`
     * cast throws if the call returns anything else, and that would surface inside `init`.
     */
    private val isChina: Boolean by lazy {
        val isChinaUser = ChinaRegionCheck.invoke() as Boolean
        PayLogUtil.logDebugWithTag(
            "DeviceInfoHelper",
            "isChina: $isChinaUser"
        )
        isChinaUser
    }

    /**
     * Repeated calls return at the guard once a previous call has succeeded. A configuration
     * failure returns quietly and leaves the manager uninitialized. An exception from
     * configuration or `AcAccountManager.init` is rethrown to the caller. A failure in the later
     * environment switch is only logged.
     */
    fun init(context: Context) {
        PayLogUtil.logInfoWithTag(
            TAG,
            "init: Starting AcAccountSdkManager initialization"
        )

        // This check is the only deduplication. `initialized` becomes true only near the end of
        // the try block, so a call that returned early on empty configuration will run the whole
        // sequence again next time.
        if (initialized) {
            PayLogUtil.logInfoWithTag(
                TAG,
                "init: AcAccountSdkManager already initialized, skipping"
            )
            return
        }

        // The environment provider is looked up through ARouter three times in one successful
        // `init`: once here through `getEnv`, once in `loadConfigFromMetaData`, and once for
        // `finalEnv` further down.
        try {
            PayLogUtil.logDebugWithTag(
                TAG,
                "init: Getting environment configuration"
            )
            PayLogUtil.logInfoWithTag(
                TAG,
                "init: Environment type: ${getEnv()}"
            )

            PayLogUtil.logDebugWithTag(
                TAG,
                "init: Loading configuration from meta-data"
            )
            // Must come before the check below, because it is the only place `appId` and `appKey`
            // get assigned.
            loadConfigFromMetaData()

            PayLogUtil.logDebugWithTag(
                TAG,
                "init: Validating configuration - appId: ${if (appId.isNotEmpty()) "present" else "empty"}, " +
                        "appKey: ${if (appKey.isNotEmpty()) "present" else "empty"}"
            )

            // `TextUtils.isEmpty` treats null and "" the same way. Example: a provider list of
            // size 1 leaves both fields at their previous values, "" on a first run, and the
            // method stops here.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                PayLogUtil.logErrorWithTag(
                    TAG,
                    "init: Invalid configuration: appId or appKey is empty"
                )
                PayLogUtil.logErrorWithTag(
                    TAG,
                    "init: appId=$appId, appKey=${if (appKey.isEmpty()) "empty" else "***"}"
                )
                // Returning here leaves `initialized` false. Every public method then takes its
                // "not initialized" branch, which returns false or "" or posts an error Resource.
                return
            }

            PayLogUtil.logInfoWithTag(
                TAG,
                "init: Account SDK Config - AppID: $appId, AppKey: ${appKey.take(8)}***"
            )

            PayLogUtil.logDebugWithTag(
                TAG,
                "init: Creating AcAccountConfig"
            )
            // The config carries exactly the two values that passed validation above, so neither
            // is empty at this point.
            val accountConfig = AcAccountConfig.Builder()
                .setAppId(appId)
                .setAppKey(appKey)
                .create()

            PayLogUtil.logDebugWithTag(
                TAG,
                "init: Initializing AcAccountManager"
            )
            AcAccountManager.init(context, accountConfig)
            // Set right after `AcAccountManager.init` returns and before the environment switch
            // below. A switch failure therefore still leaves the manager usable.
            initialized = true
            PayLogUtil.logInfoWithTag(
                TAG,
                "init: AcAccountSdkManager initialized successfully"
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "init: Failed to initialize AcAccountSdkManager: ${e.message}"
            )
            PayLogUtil.logErrorWithTag(
                TAG,
                "init: Exception details: ${e.javaClass.simpleName}"
            )
            // Resetting the flag and rethrowing means the caller sees the failure, and a later
            // `init` call can try again from the start.
            initialized = false
            throw e
        }

        PayLogUtil.logDebugWithTag(
            TAG,
            "init: Setting up EnvConstantManager"
        )
        // Runs outside the try block, so an exception thrown here propagates to the caller even
        // though `initialized` is already true.
        EnvConstantManager.getInstance().setInstall(EnvConstant())

        PayLogUtil.logDebugWithTag(
            TAG,
            "init: Starting environment configuration"
        )
        // The environment type is fetched again here instead of reusing the value logged at the
        // top. When no provider is registered it is 0.
        val finalEnv = getEnv()
        val isOPOS = OPUtils.isOPOS(context)
        PayLogUtil.logInfoWithTag(
            TAG,
            "init: Environment details - finalEnv: $finalEnv (0=正式, 1=测试1, 2=测试3)"
        )
        PayLogUtil.logInfoWithTag(
            TAG,
            "init: Device details - isOPOS: $isOPOS, isChina: $isChina"
        )
        // The flag is true only on an OPOS device where `isChina` is false. Example: isOPOS=true,
        // isChina=true gives false, and isOPOS=true, isChina=false gives true.
        val needSwitchEnv = isOPOS && !isChina
        PayLogUtil.logInfoWithTag(
            TAG,
            "init: Environment switch parameter: $needSwitchEnv (isOPOS && !isChina)"
        )

        // Errors from `getClient` or `switchEnv` are caught and logged only. The method still
        // completes normally with `initialized` left true.
        try {
            PayLogUtil.logDebugWithTag(
                TAG,
                "init: Calling AcAccountManager.getClient($appId).switchEnv($finalEnv, $needSwitchEnv)"
            )
            AcAccountManager.getClient(appId).switchEnv(
                finalEnv,
                needSwitchEnv
            )
            PayLogUtil.logInfoWithTag(
                TAG,
                "init: Environment switch completed successfully"
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "init: Failed to switch environment: ${e.message}"
            )
            PayLogUtil.logErrorWithTag(
                TAG,
                "init: Environment switch exception type: ${e.javaClass.simpleName}"
            )
        }

        PayLogUtil.logInfoWithTag(
            TAG,
            "init: AcAccountSdkManager initialization completed"
        )
    }

    /**
     * 判断是否为非三方且有平台SDK的设备
     */
    fun isNonThreeBrandDevice(context: Context): Boolean {
        // Both helpers are evaluated on every call and not cached. Each public method below calls
        // this helper to choose between the `AccountKit` path and the `AcAccountManager` path.
        val isNonThreeBrand = DeviceInfoHelper.isNonThreeBrand(context)
        val isPlatformSdk = CacheHelper.isNotAtlasHost(context)
        PayLogUtil.logDebugWithTag(
            "DeviceInfoHelper",
            "isNonThreeBrandDevice: $isNonThreeBrand, isPlatformSdk: $isPlatformSdk"
        )
        // Only when both conditions hold does a method take the `AccountKit` path. Example:
        // isNonThreeBrand=true with isPlatformSdk=false sends the caller to `AcAccountManager`.
        return isNonThreeBrand && isPlatformSdk
    }

    /**
     * 判断系统登陆状态
     */
    fun isSystemLoginDefault(): Boolean {
        // Uses the application context from `AppContext.requiredContext`. That same context is the
        // one stored in `accountKit` if this call is the first to create it.
        return isSystemLogin(AppContext.requiredContext)
    }

    /**
     * 判断系统登陆状态
     */
    fun isSystemLogin(context: Context): Boolean {
        PayLogUtil.logInfoWithTag(
            TAG,
            "isSystemLogin: Checking system login status"
        )
        return try {
            // The `return false` inside the `try` is a non-local return from the whole method. The
            // outer catch is not involved.
            if (!initialized) {
                PayLogUtil.logWarnWithTag(
                    TAG,
                    "isSystemLogin: AcAccountSdkManager not initialized"
                )
                return false
            }

            val isNonThreeBrandMspDevice = isNonThreeBrandDevice(context)
            PayLogUtil.logInfoWithTag(
                TAG,
                "isSystemLogin: Device type - isNonThreeBrandMspDevice: $isNonThreeBrandMspDevice"
            )

            if (isNonThreeBrandMspDevice) {
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "isSystemLogin: Using MSP AccountKit for login status check"
                )
                
                // Lazy creation shared with every other `AccountKit`-path method. Once this
                // assignment has run, the `?: run` fallback below is not reached for the field's
                // value.
                if (accountKit == null) {
                    PayLogUtil.logDebugWithTag(
                        TAG,
                        "isSystemLogin: Creating new AccountKit instance"
                    )
                    accountKit = AccountKit(context)
                } else {
                    PayLogUtil.logDebugWithTag(
                        TAG,
                        "isSystemLogin: Using existing AccountKit instance"
                    )
                }

                // Inside `let` the value is the non-null local `mspAccountKit`, so a later
                // reassignment of the field cannot affect this call.
                return accountKit?.let { mspAccountKit ->
                    PayLogUtil.logDebugWithTag(
                        TAG,
                        "isSystemLogin: Setting up CountDownLatch for synchronous operation"
                    )
                    // The latch turns the callback API into a blocking call. Each callback calls
                    // `countDown` exactly once, which releases `await` below.
                    val latch = CountDownLatch(1)
                    // Stays false unless `onResult` delivers true. That same default is what the
                    // method returns after an error or a timeout.
                    var loginStatus = false

                    try {
                        PayLogUtil.logDebugWithTag(
                            TAG,
                            "isSystemLogin: Calling AccountKit.isLogin"
                        )
                        mspAccountKit.isLogin(
                            object : AccountKit.IAccountCallback<Boolean> {
                                override fun onError(code: Int, message: String?) {
                                    PayLogUtil.logErrorWithTag(
                                        TAG,
                                        "isSystemLogin: AccountKit login status check failed: $message"
                                    )
                                    PayLogUtil.logErrorWithTag(
                                        TAG,
                                        "AccountKit isLogin error code: $code"
                                    )
                                    loginStatus = false
                                    latch.countDown()
                                }

                                override fun onResult(data: Boolean?) {
                                    // `data == true` maps null to false. Example: `onResult(null)`
                                    // yields false, and `onResult(true)` yields true.
                                    loginStatus = data == true
                                    PayLogUtil.logInfoWithTag(
                                        TAG,
                                        "isSystemLogin: AccountKit login status check success: $loginStatus"
                                    )
                                    latch.countDown()
                                }
                            },
                            "TokenObserver_isSystemLogin"
                        )
                        
                        PayLogUtil.logDebugWithTag(
                            TAG,
                            "isSystemLogin: Waiting for callback completion (max 5 seconds)"
                        )
                        // Returns false if no callback arrived within 5 seconds. In that case
                        // `loginStatus` is still its initial false and is returned as is.
                        val completed = latch.await(5, TimeUnit.SECONDS)
                        if (!completed) {
                            PayLogUtil.logErrorWithTag(
                                TAG,
                                "isSystemLogin: Timeout waiting for AccountKit callback"
                            )
                        }
                        PayLogUtil.logInfoWithTag(
                            TAG,
                            "isSystemLogin: MSP login status check completed - result: $loginStatus"
                        )
                        loginStatus
                    } catch (e: Exception) {
                        PayLogUtil.logErrorWithTag(
                            TAG,
                            "isSystemLogin: AccountKit exception: ${e.message}"
                        )
                        false
                    }
                } ?: run {
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "isSystemLogin: AccountKit instance is null"
                    )
                    false
                }
            } else {
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "isSystemLogin: Using original AcAccountManager for login status check"
                )
                try {
                    // On this path the answer comes from the global account status, with no
                    // blocking wait and no use of the `context` argument.
                    val status = AcAccountManager.getAccountLoginStatus()
                    // Any status other than `AccountLoginStatus.LOGIN` counts as logged out.
                    val isLogin = status == AccountLoginStatus.LOGIN
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "isSystemLogin: Original login status check completed - status: $status, isLogin: $isLogin"
                    )
                    isLogin
                } catch (e: Exception) {
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "isSystemLogin: Original login status check failed: ${e.message}"
                    )
                    false
                }
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "isSystemLogin: Exception when checking system login status: ${e.message}"
            )
            PayLogUtil.logErrorWithTag(
                TAG,
                "isSystemLogin: Exception type: ${e.javaClass.simpleName}"
            )
            false
        }
    }

    /**
     * 判断是否存在token
     */
    fun isTokenExist(context: Context): Boolean {
        PayLogUtil.logInfoWithTag(
            TAG,
            "isTokenExist: Starting token existence check"
        )

        return try {
            // A non-local return, so callers get false without any account back end being touched.
            if (!initialized) {
                PayLogUtil.logWarnWithTag(
                    TAG,
                    "isTokenExist: AcAccountSdkManager not initialized"
                )
                return false
            }

            val isNonThreeBrandMspDevice = isNonThreeBrandDevice(context)
            PayLogUtil.logInfoWithTag(
                TAG,
                "isTokenExist: Device type - isNonThreeBrandMspDevice: $isNonThreeBrandMspDevice"
            )

            if (isNonThreeBrandMspDevice) {
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "isTokenExist: Using MSP AccountKit for token check"
                )
                
                if (accountKit == null) {
                    PayLogUtil.logDebugWithTag(
                        TAG,
                        "isTokenExist: Creating new AccountKit instance"
                    )
                    accountKit = AccountKit(context)
                } else {
                    PayLogUtil.logDebugWithTag(
                        TAG,
                        "isTokenExist: Using existing AccountKit instance"
                    )
                }

                accountKit?.let { mspAccountKit ->
                    PayLogUtil.logDebugWithTag(
                        TAG,
                        "isTokenExist: Setting up CountDownLatch for synchronous operation"
                    )
                    val latch = CountDownLatch(1)
                    var token: String? = null

                    try {
                        PayLogUtil.logDebugWithTag(
                            TAG,
                            "isTokenExist: Calling AccountKit.getToken"
                        )
                        // Both callback methods count down the latch. Whichever of them arrives
                        // first decides `token`, and an `onError` arrival leaves it null.
                        mspAccountKit.getToken(
                            object : AccountKit.IAccountCallback<String> {
                                override fun onResult(result: String?) {
                                    // A null result leaves `token` null.
                                    token = result
                                    PayLogUtil.logInfoWithTag(
                                        TAG,
                                        "isTokenExist: Token result - token: ${if (result.isNullOrEmpty()) "empty" else "present"}"
                                    )
                                    latch.countDown()
                                }

                                override fun onError(code: Int, message: String?) = latch.countDown()
                            },
                            "TokenObserver_isTokenExist"
                        )
                        
                        PayLogUtil.logDebugWithTag(
                            TAG,
                            "isTokenExist: Waiting for callback completion (max 5 seconds)"
                        )
                        // `completed` is only logged. A timeout falls through to the emptiness
                        // check with `token` still null, so the method returns false.
                        val completed = latch.await(5, TimeUnit.SECONDS)
                        PayLogUtil.logDebugWithTag(
                            TAG,
                            "isTokenExist: Callback completed within timeout: $completed"
                        )
                        val tokenExists = !TextUtils.isEmpty(token)
                        PayLogUtil.logInfoWithTag(
                            TAG,
                            "isTokenExist: Token existence result: $tokenExists"
                        )
                        tokenExists
                    } catch (e: Exception) {
                        PayLogUtil.logErrorWithTag(
                            TAG,
                            "isTokenExist: AccountKit error: ${e.message}"
                        )
                        PayLogUtil.logErrorWithTag(
                            TAG,
                            "isTokenExist: Exception type: ${e.javaClass.simpleName}"
                        )
                        false
                    }
                } ?: run {
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "isTokenExist: AccountKit instance is null"
                    )
                    false
                }
            } else {
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "isTokenExist: Using original AcAccountManager for token check"
                )
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "isTokenExist: Calling AcAccountManager.getOldToken"
                )
                // Null and "" from `getOldToken` both map to false through `TextUtils.isEmpty`.
                val tokenExists = AcAccountManager.getOldToken(context)
                    .let { !TextUtils.isEmpty(it) }
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "isTokenExist: Token existence result: $tokenExists"
                )
                tokenExists
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "isTokenExist: Failed to check token exist: ${e.message}"
            )
            PayLogUtil.logErrorWithTag(
                TAG,
                "isTokenExist: Exception type: ${e.javaClass.simpleName}"
            )
            false
        }
    }

    /**
     * Chooses one of two sources. If an `IAccountEnvProvider` is registered and `getEnvList`
     * returns a non-null list, index 0 becomes `appId` and index 1 becomes `appKey`. Otherwise
     * both values are read from the application meta-data. Public, so a direct call can overwrite
     * the values `init` already used.
     */
    fun loadConfigFromMetaData() {
        PayLogUtil.logInfoWithTag(TAG, "=== loadConfigFromMetaData begin ===")
        val isDebugAble = AppContext.isDebuggable()
        PayLogUtil.logInfoWithTag(TAG, "AppRuntime.isDebugAble(): $isDebugAble")

        // A missing provider and a provider returning a null list both lead to the meta-data
        // branch below.
        val configProvider = getAccountEnvProvider()
        PayLogUtil.logInfoWithTag(TAG, "getAccountEnvProvider result: $configProvider")

        val config = configProvider?.getEnvList()
        PayLogUtil.logInfoWithTag(TAG, "getAppInitConfig result: $config")
        PayLogUtil.logInfoWithTag(TAG, "config size: ${config?.size ?: 0}")
        config?.also { debugConfig ->
            PayLogUtil.logInfoWithTag(TAG, "Using debug config from provider")
            PayLogUtil.logInfoWithTag(TAG, "config content: $debugConfig")
            // Entries beyond index 1 are ignored. Example: a list of three strings uses only the
            // first two.
            if (debugConfig.size >= 2) {
                appId = debugConfig[0]
                appKey = debugConfig[1]
                PayLogUtil.logInfoWithTag(TAG, "appId: $appId")
                PayLogUtil.logInfoWithTag(TAG, "appKey: ${appKey.take(8)}***")
            } else {
                // In this branch neither field is assigned, so earlier values survive. On a first
                // load that means `init` stops at its empty-value check.
                PayLogUtil.logErrorWithTag(TAG, "Config size insufficient: ${debugConfig.size}")
            }
        } ?: run {
            PayLogUtil.logInfoWithTag(TAG, "Using release config from meta-data")
            // Uses the application context, not the context given to `init`, together with the two
            // meta-data names defined below.
            appId = AppInfo.getMetaDataValue(AppContext.requiredContext, CCID_ID)
            appKey = AppInfo.getMetaDataValue(AppContext.requiredContext, CCID_KEY)
            PayLogUtil.logInfoWithTag(TAG, "meta-data appId: $appId")
            PayLogUtil.logInfoWithTag(TAG, "meta-data appKey: ${appKey?.take(8)}***")
        }
        PayLogUtil.logInfoWithTag(TAG, "=== loadConfigFromMetaData end ===")
    }


    /**
     * Returns the LiveData at once. The outcome arrives later through `postValue`, from a callback
     * or from the disk executor, so observers must not expect a value at the moment of return.
     */
    fun login(context: Context): LiveData<Resource<String>> {
        PayLogUtil.logInfoWithTag(
            TAG,
            "login: Starting account login process"
        )

        // Every branch writes through `postValue`, which hands the value to the main thread. If
        // several values are posted before that thread runs, observers may see only the last one.
        val liveData = MutableLiveData<Resource<String>>()
        
        if (!initialized) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "login: AcAccountSdkManager not initialized"
            )
            // Even this immediate error is delivered through `postValue`, so it reaches observers
            // on the main thread after the method has returned.
            liveData.postValue(Resource.error("SDK not initialized", null))
            return liveData
        }

        val isNonThreeBrandMspDevice = isNonThreeBrandDevice(context)
        PayLogUtil.logInfoWithTag(
            TAG,
            "login: Device type - isNonThreeBrandMspDevice: $isNonThreeBrandMspDevice"
        )

        if (isNonThreeBrandMspDevice) {
            PayLogUtil.logInfoWithTag(
                TAG,
                "login: Using MSP AccountKit for login"
            )
            
            if (accountKit == null) {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "login: Creating new AccountKit instance"
                )
                // Must be assigned before `loginWithAccountKit`, which reads the field and posts
                // an error if it is still null.
                accountKit = AccountKit(context)
            } else {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "login: Using existing AccountKit instance"
                )
            }
            
            PayLogUtil.logDebugWithTag(
                TAG,
                "login: Delegating to loginWithAccountKit"
            )
            // The result is posted by `AccountKitLoginCallback` after `login` runs on the disk executor.
            loginWithAccountKit(context,liveData)
        } else {
            PayLogUtil.logInfoWithTag(
                TAG,
                "login: Using original AcAccountManager for login"
            )
            try {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "login: Setting up AcCallback for original login"
                )
                // `LoginCallback` receives the same LiveData and is responsible for posting the
                // login outcome.
                val callback = LoginCallback(context, liveData)
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "login: Calling AcAccountManager.getClient($appId).login"
                )
                // Uses the client keyed by `appId`. An exception thrown synchronously here becomes
                // the error Resource below, while asynchronous failures are left to the callback.
                AcAccountManager.getClient(appId).login(context, true, callback)
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "login: Original login request initiated"
                )
            } catch (e: Exception) {
                val errorMsg = "Login exception: ${e.message}"
                PayLogUtil.logErrorWithTag(
                    TAG,
                    "login: Exception in original login: ${e.message}"
                )
                PayLogUtil.logErrorWithTag(
                    TAG,
                    "login: Exception type: ${e.javaClass.simpleName}"
                )
                liveData.postValue(Resource.error(errorMsg, null))
            }
        }

        PayLogUtil.logInfoWithTag(
            TAG,
            "login: Login process initiated, returning LiveData"
        )
        // The same instance the callbacks post to, so observing it is the only way to get the
        // result.
        return liveData
    }

    /**
     * Same dispatch as `login`. The AccountKit path refreshes through `getToken`, and the other
     * path through `refreshOldToken`.
     */
    fun refreshToken(context: Context): LiveData<Resource<String>> {
        PayLogUtil.logInfoWithTag(
            TAG,
            "refreshToken: Starting token refresh process"
        )

        // Uninitialized state and thrown exceptions post error Resources in the same way as in
        // `login`.
        val liveData = MutableLiveData<Resource<String>>()
        
        if (!initialized) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "refreshToken: AcAccountSdkManager not initialized"
            )
            liveData.postValue(Resource.error("SDK not initialized", null))
            return liveData
        }

        val isNonThreeBrandMspDevice = isNonThreeBrandDevice(context)
        PayLogUtil.logInfoWithTag(
            TAG,
            "refreshToken: Device type - isNonThreeBrandMspDevice: $isNonThreeBrandMspDevice"
        )

        if (isNonThreeBrandMspDevice) {
            PayLogUtil.logInfoWithTag(
                TAG,
                "refreshToken: Using MSP AccountKit for token refresh"
            )
            
            if (accountKit == null) {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "refreshToken: Creating new AccountKit instance"
                )
                // Ensures the field is non-null for `refreshTokenWithAccountKit`, which reads it
                // instead of taking it as a parameter.
                accountKit = AccountKit(context)
            } else {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "refreshToken: Using existing AccountKit instance"
                )
            }
            
            refreshTokenWithAccountKit(context,liveData)
        } else {
            PayLogUtil.logInfoWithTag(
                TAG,
                "refreshToken: Using original AcAccountManager for token refresh"
            )
            try {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "refreshToken: Setting up AcCallback for refresh"
                )
                val callback = RefreshTokenCallback(context, liveData)
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "refreshToken: Calling AcAccountManager.refreshOldToken"
                )
                // A static call, not one made through `getClient(appId)`. `RefreshTokenCallback`
                // posts the refreshed outcome.
                AcAccountManager.refreshOldToken(callback)
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "refreshToken: Refresh request initiated"
                )
            } catch (e: Exception) {
                val errorMsg = "Refresh token exception: ${e.message}"
                PayLogUtil.logErrorWithTag(
                    TAG,
                    "refreshToken: Exception occurred: ${e.message}"
                )
                PayLogUtil.logErrorWithTag(
                    TAG,
                    "refreshToken: Exception type: ${e.javaClass.simpleName}"
                )
                liveData.postValue(Resource.error(errorMsg, null))
            }
        }

        PayLogUtil.logInfoWithTag(
            TAG,
            "refreshToken: Token refresh process initiated, returning LiveData"
        )
        return liveData
    }

    /**
     * 判断该用户是否授权登陆
     */
    fun getAccountInfo(context: Context): LiveData<Resource<AccountUserInfo>> {
        val liveData = MutableLiveData<Resource<AccountUserInfo>>()
        
        if (!initialized) {
            PayLogUtil.logWarnWithTag(TAG,"AcAccountSdkManager not initialized")
            liveData.postValue(Resource.error("SDK not initialized", null))
            return liveData
        }

        PayLogUtil.logWarnWithTag(TAG,"getAccountInfo is doing")
        val isNonThreeBrandMspDevice = isNonThreeBrandDevice(context)
        if (isNonThreeBrandMspDevice) {
            if (accountKit == null) {
                // Unlike the sibling methods, creation here is not logged.
                accountKit = AccountKit(context)
            }
            
            try {
                // Only the hand-off to the executor is inside this `try`. An exception inside
                // `isLoginOnThread` is caught there, not here.
                accountKit?.let { mspAccountKit ->
                    // 在线程池中执行同步的登录状态检查
                    AppExecutors.instance.diskExecutor.execute {
                        // `LoginCheckCallback` gets the kit, the context and the LiveData, so the
                        // follow-up work after the login check can run without this method.
                        isLoginOnThread(mspAccountKit, liveData,context)
                    }
                } ?: run {
                    PayLogUtil.logErrorWithTag(TAG,"AccountKit instance is null")
                    liveData.postValue(Resource.error("AccountKit instance is null"))
                }
            } catch (e: Exception) {
                val errorMsg = "Check AccountKit login status error: ${e.message}"
                PayLogUtil.logErrorWithTag(TAG,errorMsg)
                liveData.postValue(Resource.error(errorMsg))
            }
        } else {
            // `AuthStatusCallback` holds the LiveData, and `AccountTokenCallback` wraps it to
            // receive the asynchronous token response.
            val callback = AuthStatusCallback(liveData)
            try {
                val retrofitCallback = AccountTokenCallback(callback)
                AcAccountManager.getClient(appId)
                    .getAccountTokenAsync(retrofitCallback)
            } catch (e: Exception) {
                val errorMsg = "Authorization check exception: ${e.message}"
                PayLogUtil.logErrorWithTag(TAG,"Exception in authorization check: ${e.message}")
                liveData.postValue(Resource.error(errorMsg, null))
            }
        }

        return liveData
    }

    /**
     * 获取Token
     */
    fun getToken(context: Context): String {
        PayLogUtil.logInfoWithTag(
            TAG,
            "getToken: Starting synchronous token retrieval"
        )
        if (!initialized) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "getToken: AcAccountSdkManager not initialized"
            )
            return ""
        }

        val isNonThreeBrandMspDevice = isNonThreeBrandDevice(context)
        PayLogUtil.logInfoWithTag(
            TAG,
            "getToken: Device type - isNonThreeBrandMspDevice: $isNonThreeBrandMspDevice"
        )

        // This branch always returns, so the `AcAccountManager` code after it runs only for
        // devices that fail `isNonThreeBrandDevice`.
        if (isNonThreeBrandMspDevice) {
            PayLogUtil.logInfoWithTag(
                TAG,
                "getToken: Using MSP AccountKit for token retrieval"
            )
            if (accountKit == null) {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "getToken: Creating new AccountKit instance"
                )
                accountKit = AccountKit(context)
            } else {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "getToken: Using existing AccountKit instance"
                )
            }
            return accountKit?.let { mspAccountKit ->
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "getToken: Setting up CountDownLatch for synchronous operation"
                )
                val latch = CountDownLatch(1)
                var token: String? = null
                try {
                    PayLogUtil.logDebugWithTag(
                        TAG,
                        "getToken: Calling AccountKit.getToken"
                    )
                    // `onResult` stores the value as delivered, including null, and `onError` only
                    // releases the latch. The `?: ""` below covers both cases.
                    mspAccountKit.getToken(object : AccountKit.IAccountCallback<String> {
                        override fun onResult(t: String?) {
                            token = t
                            latch.countDown()
                        }

                        override fun onError(code: Int, message: String?) = latch.countDown()
                    }, "TokenObserver_getToken")
                    PayLogUtil.logDebugWithTag(
                        TAG,
                        "getToken: Waiting for callback completion (max 10 seconds)"
                    )
                    // On timeout the method does not retry or fail. It falls through and returns
                    // `token ?: ""`, which is "" when no callback has arrived.
                    if (!latch.await(10, TimeUnit.SECONDS)) {
                        PayLogUtil.logErrorWithTag(
                            TAG,
                            "getToken: Timeout waiting for AccountKit callback"
                        )
                    }
                    val result = token ?: ""
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "getToken: MSP token retrieval completed - ${if (result.isEmpty()) "empty" else "success"}"
                    )
                    result
                } catch (e: Exception) {
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "getToken: AccountKit exception: ${e.message}"
                    )
                    ""
                }
            } ?: run {
                PayLogUtil.logErrorWithTag(
                    TAG,
                    "getToken: AccountKit instance is null"
                )
                ""
            }
        }

        PayLogUtil.logInfoWithTag(
            TAG,
            "getToken: Using original AcAccountManager for token retrieval"
        )
        return try {
            // The `?: ""` maps a null old token to "", keeping the non-null `String` return type.
            val oldToken = AcAccountManager.getOldToken(context) ?: ""
            PayLogUtil.logInfoWithTag(
                TAG,
                "getToken: Original token retrieval completed - ${if (oldToken.isEmpty()) "empty" else "success"}"
            )
            oldToken
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "getToken: Original token retrieval failed: ${e.message}"
            )
            ""
        }
    }

    /**
     * 异步获取Token
     */
    fun getTokenAsync(context: Context): LiveData<String> {
        PayLogUtil.logInfoWithTag(
            TAG,
            "getTokenAsync: Starting asynchronous token retrieval"
        )
        val liveData = MutableLiveData<String>()
        
        if (!initialized) {
            PayLogUtil.logWarnWithTag(TAG,"getTokenAsync: AcAccountSdkManager not initialized")
            // Posted instead of being left unset, so observers always get one emission even when
            // nothing is initialized.
            liveData.postValue("")
            return liveData
        }

        val isNonThreeBrandMspDevice = isNonThreeBrandDevice(context)
        PayLogUtil.logInfoWithTag(
            TAG,
            "getTokenAsync: Device type - isNonThreeBrandMspDevice: $isNonThreeBrandMspDevice"
        )

        if (isNonThreeBrandMspDevice) {
            PayLogUtil.logInfoWithTag(
                TAG,
                "getTokenAsync: Using MSP AccountKit for async token retrieval"
            )
            if (accountKit == null) {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "getTokenAsync: Creating new AccountKit instance"
                )
                accountKit = AccountKit(context)
            } else {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "getTokenAsync: Using existing AccountKit instance"
                )
            }
            // Reads the field just assigned above. The token is posted later by `TokenCallback` on
            // the executor path.
            getAccountKitToken(liveData)
        } else {
            PayLogUtil.logInfoWithTag(
                TAG,
                "getTokenAsync: Using original AcAccountManager for async token retrieval"
            )
            // `getOldToken` runs on the disk executor instead of the caller's thread, unlike
            // `getToken`, which calls it inline.
            AppExecutors.instance.diskExecutor.execute {
                getTokenAsyncOnThread(context, liveData)
            }
        }

        PayLogUtil.logInfoWithTag(
            TAG,
            "getTokenAsync: Async token retrieval initiated, returning LiveData"
        )
        return liveData
    }

    /**
     * Looks up the provider by its ARouter path on each call, with no caching. Exceptions during
     * the lookup are logged and turned into null, so callers only ever see a provider or null.
     */
    private fun getAccountEnvProvider(): IAccountEnvProvider? =
        run {
            PayLogUtil.logInfoWithTag(TAG, "=== getAccountEnvProvider start ===")
            PayLogUtil.logInfoWithTag(TAG, "ARouter path: /Pay_Asset_Center_Env/config")
            PayLogUtil.logInfoWithTag(TAG, "ARouter instance: ${ARouter.getInstance()}")

            val result = try {
                // `navigation()` returns an untyped object, or null when nothing is registered at
                // this path. The `also` blocks only log and pass the value through.
                ARouter.getInstance().build("/Pay_Asset_Center_Env/config")
                    .also {
                        PayLogUtil.logInfoWithTag(TAG, "ARouter builder: $it")
                    }
                    .navigation()
                    .also {
                        PayLogUtil.logInfoWithTag(TAG, "ARouter navigation result: $it")
                        PayLogUtil.logInfoWithTag(TAG, "Navigation result class: ${it?.javaClass?.name}")
                    }
            } catch (e: Exception) {
                PayLogUtil.logErrorWithTag(TAG, "getAccountEnvProvider error: $e")
                e.printStackTrace()
                null
            }

            // `as?` yields null when the routed object does not implement `IAccountEnvProvider`,
            // and callers handle that null like a missing registration.
            val provider = result as? IAccountEnvProvider
            PayLogUtil.logInfoWithTag(TAG, "AccountEnvProvider cast result: $provider")
            PayLogUtil.logInfoWithTag(TAG, "=== getAccountEnvProvider end ===")
            provider
        }

    /**
     * Returns the provider's `getEnvType()` when one is registered and 0 otherwise. `init` passes
     * the result to `switchEnv`.
     */
    internal fun getEnv(): Int = run {
        PayLogUtil.logInfoWithTag(
            TAG,
            "getEvn: Starting environment retrieval"
        )
        val accountEnvProvider = getAccountEnvProvider()
        val finalEnv = if (accountEnvProvider != null) {
            PayLogUtil.logDebugWithTag(
                TAG,
                "getEvn: AccountEnvProvider found, getting environment"
            )
            val env = accountEnvProvider.getEnvType()
            PayLogUtil.logInfoWithTag(
                TAG,
                "getEvn: Environment retrieved from provider: $env"
            )
            env
        } else {
            PayLogUtil.logWarnWithTag(
                TAG,
                "getEvn: AccountEnvProvider is null, using default environment: 0"
            )
            // The fallback when no provider is found. Example: with nothing registered at the
            // ARouter path, `init` calls `switchEnv(0, needSwitchEnv)`.
            0
        }
        finalEnv
    }

    // ======= 私有工具函数们 =======

    private const val TAG = "AcAccountSdkManager"

    /**
     * Names of the application meta-data entries read by `loadConfigFromMetaData` when no provider
     * list is available.
     */
    private const val CCID_ID = "IdSDKBizID"
    /**
     * Meta-data entry for `appKey`, read in the same release branch as `CCID_ID`.
     */
    private const val CCID_KEY = "IdSDKBizk"

    /**
     * Starts an interactive login on the `appId` client and lets `LoginAccountInfoCallback` post
     * the account info. Only exceptions thrown by the `login` call itself become an error Resource
     * here.
     */
    internal fun loginAndGetAccountInfo(liveData: MutableLiveData<Resource<AccountUserInfo>>) {
        PayLogUtil.logInfoWithTag(
            TAG,
            "loginAndGetAccountInfo: Starting login process to get account info"
        )
        try {
            PayLogUtil.logDebugWithTag(
                TAG,
                "loginAndGetAccountInfo: Setting up login callback"
            )
            val callback = LoginAccountInfoCallback(liveData)
            PayLogUtil.logDebugWithTag(
                TAG,
                "loginAndGetAccountInfo: Calling AcAccountManager.getClient($appId).login"
            )
            // Always uses the application context from `AppContext.requiredContext`, since this
            // method takes no context parameter.
            AcAccountManager.getClient(appId).login(AppContext.requiredContext, true, callback)
            PayLogUtil.logDebugWithTag(
                TAG,
                "loginAndGetAccountInfo: Login request initiated"
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "loginAndGetAccountInfo: Exception occurred: ${e.message}"
            )
            PayLogUtil.logErrorWithTag(
                TAG,
                "loginAndGetAccountInfo: Exception type: ${e.javaClass.simpleName}"
            )
            liveData.postValue(Resource.error("Login exception: ${e.message}", null))
        }
    }

    /**
     * Requests account info from the `appId` client. `AccountInfoDirectCallback` posts the result
     * into the LiveData, and a synchronous exception posts an error Resource instead.
     */
    internal fun getAccountInfoDirectly(liveData: MutableLiveData<Resource<AccountUserInfo>>, token: String) {
        PayLogUtil.logInfoWithTag(
            TAG,
            "getAccountInfoDirectly: Starting direct account info retrieval"
        )
        try {
            PayLogUtil.logDebugWithTag(
                TAG,
                "getAccountInfoDirectly: Setting up AcCallback for account info"
            )
            val callback = AccountInfoDirectCallback(liveData)
            PayLogUtil.logDebugWithTag(
                TAG,
                "getAccountInfoDirectly: Calling AcAccountManager.getClient($appId).getAccountInfo"
            )
            // The request is made through the client, with the callback as its only argument.
            AcAccountManager.getClient(appId).getAccountInfo(callback)
            PayLogUtil.logDebugWithTag(
                TAG,
                "getAccountInfoDirectly: Account info request initiated"
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "getAccountInfoDirectly: Exception occurred: ${e.message}"
            )
            PayLogUtil.logErrorWithTag(
                TAG,
                "getAccountInfoDirectly: Exception type: ${e.javaClass.simpleName}"
            )
            liveData.postValue(Resource.error("Get account info exception: ${e.message}", null))
        }
    }

    /**
     * SSOID登录
     */
    internal fun loginWithAccountKit(context: Context, liveData: MutableLiveData<Resource<String>>) {
        // Relies on `accountKit` having been created by the caller. `login` assigns it just before
        // delegating here.
        try {
            PayLogUtil.logDebugWithTag(
                TAG,
                "Starting AccountKit login"
            )
            // Only the dispatch happens on the calling thread. The `login` call itself runs later
            // on the disk executor.
            accountKit?.let { mspAccountKit ->
                AppExecutors.instance.diskExecutor.execute {
                    loginOnThread(mspAccountKit, context, liveData)
                }
            } ?: run {
                val errorMsg = "AccountKit instance is null"
                PayLogUtil.logErrorWithTag(TAG, errorMsg)
                // Reached only when no caller has created the kit yet. The error is posted, not
                // thrown.
                liveData.postValue(Resource.error(errorMsg))
            }
        } catch (e: Exception) {
            val errorMessage = "AccountKit login error: ${e.message}"
            PayLogUtil.logErrorWithTag(TAG, errorMessage)
            liveData.postValue(Resource.error(errorMessage))
        }
    }

    /**
     * Runs on the executor. `AccountKitLoginCallback` posts the result, and an exception thrown by `login`
     * itself becomes an error Resource.
     */
    private fun loginOnThread(mspAccountKit: AccountKit, context: Context,liveData: MutableLiveData<Resource<String>>) {
        try {
            val ssoidCallback = AccountKitLoginCallback(context, liveData)
            // `AccountKitLoginCallback` keeps the context and LiveData and posts the login outcome
            // when `AccountKit` responds.
            mspAccountKit.login(context, ssoidCallback, "TokenObserver_login")
        } catch (e: Exception) {
            val errorMessage = "AccountKit login thread error: ${e.message}"
            PayLogUtil.logErrorWithTag(TAG, errorMessage)
            liveData.postValue(Resource.error(errorMessage))
        }
    }

    /**
     * Same dispatch shape as `loginWithAccountKit`, but the result type is `AccountUserInfo`. It
     * also needs `accountKit` to be non-null beforehand and posts an error Resource otherwise.
     */
    internal fun loginWithAccountKitForAccountInfo(context: Context, liveData: MutableLiveData<Resource<AccountUserInfo>>) {
        try {
            PayLogUtil.logDebugWithTag(
                TAG,
                "Starting AccountKit login for account info"
            )
            // The kit is captured into the lambda now, so the executor task uses this instance
            // even if the field changes later.
            accountKit?.let { mspAccountKit ->
                AppExecutors.instance.diskExecutor.execute {
                    loginOnThreadForAccountInfo(mspAccountKit, context, liveData)
                }
            } ?: run {
                PayLogUtil.logErrorWithTag(
                    TAG,
                    "AccountKit instance is null"
                )
                liveData.postValue(Resource.error("AccountKit实例为空"))
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "Exception in loginWithAccountKitForAccountInfo: ${e.message}"
            )
            liveData.postValue(Resource.error("登录异常: ${e.message}"))
        }
    }

    /**
     * `AccountKitLoginAccountCallback` receives the instance so it can make follow-up AccountKit calls.
     */
    private fun loginOnThreadForAccountInfo(mspAccountKit: AccountKit, context: Context,liveData: MutableLiveData<Resource<AccountUserInfo>>) {
        try {
            // The context is used only for the `login` call. The callback gets the kit and the
            // LiveData.
            val ssoidAccountInfoCallback = AccountKitLoginAccountCallback(mspAccountKit, liveData)
            mspAccountKit.login(context, ssoidAccountInfoCallback, "TokenObserver_login_accountInfo")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "AccountKit login thread error: ${e.message}"
            )
            liveData.postValue(Resource.error("登录线程异常: ${e.message}"))
        }
    }

    /**
     * Reached from `refreshToken` after the field has been ensured. An error Resource is posted
     * both for a null kit and for a failed dispatch.
     */
    private fun refreshTokenWithAccountKit(context: Context, liveData: MutableLiveData<Resource<String>>) {
        try {
            PayLogUtil.logDebugWithTag(
                TAG,
                "Starting AccountKit refresh token"
            )
            // Hands the work to the disk executor, so `refreshToken` returns before any
            // `AccountKit` call is made.
            accountKit?.let { mspAccountKit ->
                AppExecutors.instance.diskExecutor.execute {
                    refreshTokenOnThread(mspAccountKit, liveData,context)
                }
            } ?: run {
                PayLogUtil.logErrorWithTag(
                    TAG,
                    "AccountKit instance is null"
                )
                liveData.postValue(Resource.error("AccountKit实例为空"))
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "Exception in refreshTokenWithAccountKit: ${e.message}"
            )
            liveData.postValue(Resource.error("刷新token异常: ${e.message}"))
        }
    }

    /**
     * A refresh here is a `getToken` call with its own observer tag. `RefreshGetTokenCallback` posts
     * the result.
     */
    private fun refreshTokenOnThread(mspAccountKit: AccountKit, liveData: MutableLiveData<Resource<String>>,context: Context) {
        // A synchronous exception from `getToken` is turned into an error Resource. Callback
        // outcomes are handled by `RefreshGetTokenCallback`.
        try {
            val refreshCallback = RefreshGetTokenCallback(liveData,context)
            mspAccountKit.getToken(refreshCallback, "TokenObserver_refreshToken")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "AccountKit refreshToken thread error: ${e.message}"
            )
            liveData.postValue(Resource.error("刷新token线程异常: ${e.message}"))
        }
    }

    /**
     * Runs on the disk executor for `getAccountInfo`. `LoginCheckCallback` receives the kit, the
     * context and the LiveData for whatever follows the login check.
     */
    private fun isLoginOnThread(mspAccountKit: AccountKit, liveData: MutableLiveData<Resource<AccountUserInfo>>, context: Context) {
        try {
            // The observer tag differs from the `TokenObserver_isSystemLogin` tag used by the
            // blocking check.
            mspAccountKit.isLogin(LoginCheckCallback(mspAccountKit, context, liveData), "TokenObserver_isLogin")
        } catch (e: Exception) {
            val errorMessage = "AccountKit isLogin thread error: ${e.message}"
            PayLogUtil.logErrorWithTag(TAG, errorMessage)
            liveData.postValue(Resource.error(errorMessage))
        }
    }

    /**
     * Posts null, not "", when the kit is missing or the dispatch throws. This is the `AccountKit`
     * half of `getTokenAsync`'s mixed empty values.
     */
    private fun getAccountKitToken(liveData: MutableLiveData<String>) {
        PayLogUtil.logInfoWithTag(
            TAG,
            "getAccountKitToken: Starting AccountKit token retrieval (async)"
        )
        try {
            // Only this dispatch runs on the caller's thread. `getToken` runs on the executor, and
            // `TokenCallback` posts the value.
            accountKit?.let { mspAccountKit ->
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "getAccountKitToken: AccountKit instance available, executing in background thread"
                )
                AppExecutors.instance.diskExecutor.execute {
                    getAccountKitTokenOnThread(mspAccountKit, liveData)
                }
            } ?: run {
                PayLogUtil.logErrorWithTag(
                    TAG,
                    "getAccountKitToken: AccountKit instance is null"
                )
                liveData.postValue(null)
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "getAccountKitToken: Exception occurred: ${e.message}"
            )
            PayLogUtil.logErrorWithTag(
                TAG,
                "getAccountKitToken: Exception type: ${e.javaClass.simpleName}"
            )
            liveData.postValue(null)
        }
    }

    private fun getAccountKitTokenOnThread(mspAccountKit: AccountKit, liveData: MutableLiveData<String>) {
        try {
            PayLogUtil.logDebugWithTag(
                TAG,
                "getAccountKitToken: Calling AccountKit.getToken in background thread"
            )
            // Shares the observer tag `TokenObserver_getToken` with `getToken` and
            // `getTokenOnThread`.
            mspAccountKit.getToken(
                TokenCallback(liveData),
                "TokenObserver_getToken"
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "getAccountKitToken: Background thread error: ${e.message}"
            )
            PayLogUtil.logErrorWithTag(
                TAG,
                "getAccountKitToken: Exception type: ${e.javaClass.simpleName}"
            )
            // A synchronous failure on the executor thread posts null, matching the other failure
            // branches of `getAccountKitToken`.
            liveData.postValue(null)
        }
    }

    /**
     * Resource-wrapped counterpart of `getAccountKitToken`. It needs `accountKit` set beforehand,
     * and a null kit or failed dispatch posts an error Resource.
     */
    internal fun getTokenWithAccountKit(context: Context, liveData: MutableLiveData<Resource<String>>) {
        try {
            accountKit?.let { mspAccountKit ->
                AppExecutors.instance.diskExecutor.execute {
                    getTokenOnThread(mspAccountKit, liveData,context)
                }
            } ?: run {
                PayLogUtil.logErrorWithTag(
                    TAG,
                    "AccountKit instance is null"
                )
                liveData.postValue(Resource.error("AccountKit instance is null"))
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "Get AccountKit token error: ${e.message}"
            )
            liveData.postValue(Resource.error("Get AccountKit token error: ${e.message}"))
        }
    }

    private fun getTokenOnThread(mspAccountKit: AccountKit, liveData: MutableLiveData<Resource<String>>,context: Context) {
        try {
            // `TokenResultCallback` gets the LiveData and the context and posts the token outcome.
            val ssoidCallback=TokenResultCallback(liveData,context)
            mspAccountKit.getToken(ssoidCallback, "TokenObserver_getToken")
        } catch (e: Exception) {
            val errorMessage = "AccountKit getToken thread error: ${e.message}"
            PayLogUtil.logErrorWithTag(
                TAG,
                errorMessage
            )
            liveData.postValue(Resource.error(errorMessage))
        }
    }

    /**
     * Runs on the disk executor for the `AcAccountManager` path of `getTokenAsync`.
     */
    private fun getTokenAsyncOnThread(context: Context, liveData: MutableLiveData<String>) {
        try {
            PayLogUtil.logDebugWithTag(
                TAG,
                "getTokenAsync: Calling AcAccountManager.getOldToken"
            )
            val token = AcAccountManager.getOldToken(context)
            PayLogUtil.logInfoWithTag(
                TAG,
                "getTokenAsync: Token retrieved successfully: ${if (token.isNullOrEmpty()) "empty" else "success"}"
            )
            // Posts the value exactly as returned, so a null or "" from `getOldToken` reaches
            // observers unchanged.
            liveData.postValue(token)
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "getTokenAsync: Exception in getTokenAsync: ${e.message}"
            )
            PayLogUtil.logErrorWithTag(
                TAG,
                "getTokenAsync: Exception type: ${e.javaClass.simpleName}"
            )
            // Exceptions post "", unlike the null posted by the `AccountKit` branch.
            liveData.postValue("")
        }
    }


}
