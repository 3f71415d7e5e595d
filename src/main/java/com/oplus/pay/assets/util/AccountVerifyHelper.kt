/*
 * Runs account risk verification and real-name completion for the pay assets screens, and reports
 * results through a (code, msg, ticket) callback. verify reads the risk-account config and checks
 * its required fields by region. It picks a business ID from the request code and hands off to
 * startAccountVerify, which launches either the AccountKit path or the AcVerifyAgent path
 * depending on isNonThreeBrandDevice. completeAndVerify first checks the account app version, then
 * observes a real-name status query on a FragmentActivity. It feeds the answer to
 * completeAndVerifyAction, which verifies at once or first shows a real-name completion activity
 * or dialog. The only shared state is the lazily computed region flag.
 */
package com.oplus.pay.assets.util

import app.analytics.TradeCenterLogEvents
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.appinfo.AppInfo
import com.heytap.msp.account.v1.AccountKit
import com.oplus.pay.R
import com.oplus.pay.assets.ui.PreBackRealNameActivity
import com.oplus.pay.assets.ui.RealNameFragment
import com.oplus.pay.assets.usecase.RealNameUseCase
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.subscription.ResultCallback
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.sdk.teenageauth.AcTeenageVerifyAgent
import com.platform.usercenter.sdk.teenageauth.AcTeenagerVerifyResult
import com.platform.usercenter.sdk.verifysystembasic.AcVerifyAgent
import com.platform.usercenter.sdk.verifysystembasic.callback.VerifySysCallBack
import com.platform.usercenter.sdk.verifysystembasic.data.AcVerifyResultData
import com.platform.usercenter.sdk.verifysystembasic.data.VerifyParam
import com.platform.usercenter.trace.rumtime.AutoTrace
import org.json.JSONObject
import app.realname.RealNameViewModel
import pay.storage.CacheHelper
import verify.CompleteAndVerifyResult

/**
 * Stateless singleton apart from the lazy region flag, so every entry point can be called from any
 * screen holding an Activity.
 */
object AccountVerifyHelper {
    private const val TAG = "AccountVerifyHelper"

    private val FLAVOR_REGION = "FLAVOR_REGION"

    private val FLAVOR_REGION_CHINA = "China"

    /**
     * Computed on first access and then cached for the process lifetime, so AppContext must
     * already be set up by then. Missing or null meta-data fails the equality check and yields
     * false, which selects the Global rules.
     */
    private val isChina: Boolean by lazy {
        PayLogUtil.logD(TAG, "isChina: Evaluating China region status")
        val region = AppInfo.getMetaDataValue(AppContext.getContext(), FLAVOR_REGION)
        val result = FLAVOR_REGION_CHINA == region
        PayLogUtil.logI(TAG, "isChina: Meta-data value: $region, FLAVOR_REGION_CHINA: $FLAVOR_REGION_CHINA, result: $result")
        result
    }

    /**
     * 账号验证
     */
    fun verify(
        activity: Activity,
        processToken: String,
        token: String,
        requestCode: String?,
        nextActionFunc: (code: String, msg: String, ticket: String) -> Unit
    ) {
        PayLogUtil.logI(TAG, "verify: Starting account verification process")
        PayLogUtil.logD(TAG, "verify: processToken=$processToken, token=${token.take(10)}..., requestCode=$requestCode")
        
        // May be null. The branch below handles that before any field of the config is read.
        val config = ConfigHelper.getRiskAccountAuthInfo()
        PayLogUtil.logD(TAG, "verify: Retrieved account auth config: $config")
        
        // On a null config, a trace is uploaded and nextActionFunc receives a FAILED code. No
        // verification starts. The same holds for the missing-parameter return below.
        if (config == null) {
            PayLogUtil.logE(TAG, "verify: Configuration is null, cannot proceed with verification")
            AutoTrace.get().upload(TradeCenterLogEvents.accountVerifyConfigErrorParams("config is null", processToken))
            nextActionFunc("FAILED", "config is null", "")
        } else {
            PayLogUtil.logI(TAG, "verify: Config found, checking parameters for region: ${if (isChina) "China" else "Global"}")
            // True means a required field is missing, so a true value leads to the FAILED return.
            // For example, with appId, bizk and bizs set but realNameVerifyBizId null, the value
            // is false outside China (proceed) and true in China (fail with "config param not
            // support").
            var configParamValid = false
            if (isChina) {
                configParamValid =
                    config.appId.isNullOrEmpty() || config.bizk.isNullOrEmpty() || config.bizs.isNullOrEmpty() || config.realNameVerifyBizId.isNullOrEmpty()
            } else {
                configParamValid = config.appId.isNullOrEmpty() || config.bizk.isNullOrEmpty() || config.bizs.isNullOrEmpty()
            }
            
            PayLogUtil.logD(TAG, "verify: Parameter validation result: ${if (configParamValid) "FAILED" else "PASSED"}")
            if (configParamValid) {
                PayLogUtil.logE(TAG, "verify: Required parameters missing - appId: ${config.appId.isNullOrEmpty()}, bizk: ${config.bizk.isNullOrEmpty()}, bizs: ${config.bizs.isNullOrEmpty()}, realNameVerifyBizId: ${config.realNameVerifyBizId.isNullOrEmpty()}")
                AutoTrace.get().upload(TradeCenterLogEvents.accountVerifyConfigErrorParams("config param not support", processToken))
                nextActionFunc("FAILED", "config param not support", "")
                return
            }

            PayLogUtil.logD(TAG, "verify: Setting up verification callback")
            // The callback captures nextActionFunc directly, so the verify result always reaches
            // it.
            val callback = object : ResultCallback {

                // The businessId passed back by the verifier is only logged. The result trace uses
                // the config's realNameVerifyBizId instead. nextActionFunc is invoked before the
                // trace upload, so the caller sees the result even if the upload is slow.
                override fun onResult(code: String, msg: String, ticket: String, businessId: String?) {
                    PayLogUtil.logI(TAG, "verify: Verification callback received - code:$code, msg:$msg, ticket:${if (ticket.isNullOrEmpty()) "empty" else "present"}, businessId:$businessId")
                    val nextOptionFunc = nextActionFunc
                    val businessIdConfig = config.realNameVerifyBizId
                    // A result is always forwarded. The result trace reports an empty
                    // realNameVerifyBizId when that field is null, which is allowed outside China.
                    if (nextOptionFunc != null) {
                        nextOptionFunc.invoke(
                            code ?: "",
                            msg ?: "",
                            ticket ?: ""
                        )
                        AutoTrace.get().upload(TradeCenterLogEvents.accountVerifyResultParams(code.toString(), msg.toString(), ticket.toString(), processToken, businessIdConfig ?: ""))
                    } else {
                        PayLogUtil.logW(TAG, "References are null in verification callback, skipping")
                    }
                }
            }
            
            PayLogUtil.logD(TAG, "verify: Determining business ID based on request code")
            // Example: "ORDER_BILL_FUNCTION" uses orderCheckId and "SUBSCRIBE_INFO_FUNCTION" uses
            // subscribeCheckId. Any other value, including a null requestCode, uses
            // realNameVerifyBizId. A null choice becomes the empty string, which triggers the
            // fallback below.
            val businessId = when (requestCode) {
                "ORDER_BILL_FUNCTION" -> {
                    val orderCheckId = config.orderCheckId
                    PayLogUtil.logD(TAG, "verify: Using general businessId for ORDER_BILL_FUNCTION orderCheckId=${orderCheckId ?: ""}")
                    orderCheckId ?: ""
                }
                "SUBSCRIBE_INFO_FUNCTION" -> {
                    val subscribeCheckId = config.subscribeCheckId
                    PayLogUtil.logD(TAG, "verify: Using general businessId for SUBSCRIBE_INFO_FUNCTION subscribeCheckId=${subscribeCheckId ?: ""}")
                    subscribeCheckId ?: ""
                }
                else -> {
                    PayLogUtil.logD(TAG, "verify: Using realNameVerifyBizId for other request codes")
                    config.realNameVerifyBizId ?: ""
                }
            }
            PayLogUtil.logI(TAG, "verify: Selected businessId: $businessId")
            var businessIdTmp = businessId
            // Fallback when the chosen ID is empty. For example, ORDER_BILL_FUNCTION with a null
            // orderCheckId ends up using config.businessId. toString turns a null value into the
            // text "null" rather than an empty string.
            if (TextUtils.isEmpty(businessId)) {
                businessIdTmp = config.businessId.toString()
            }
            PayLogUtil.logD(TAG, "verify: Starting account verification with determined parameters")
            // startAccountVerify only launches the flow and catches its own launch exceptions; the
            // outcome arrives later through callback. So the show trace below is uploaded even
            // when the launch failed and FAILED was already reported.
            startAccountVerify(
                activity,
                token,
                config.bizk ?: "",
                config.bizs ?: "",
                businessIdTmp,
                config.appId ?: "",
                callback,
                requestCode
            )
            PayLogUtil.logD(TAG, "verify: Uploading verification start trace")
            AutoTrace.get().upload(TradeCenterLogEvents.accountVerifyShowParams("1", processToken, config.realNameVerifyBizId ?: ""))
            PayLogUtil.logI(TAG, "verify: Account verification process initiated successfully")
        }
        PayLogUtil.logI(TAG, "verify: Account verification method completed")
    }


    /**
     * 开启账号验证
     *
     * @param bizs 分配给开发者的业务系统标识
     * @param businessId 在风控库中配置的业务ID
     * @param appId 开发者登录的帐号
     * @param callback 回调结果
     */
    fun startAccountVerify(
        activity: Activity,
        token: String,
        bizk: String,
        bizs: String,
        businessId: String,
        appId: String,
        callback: ResultCallback,
        requestCode: String?
    ) {
        PayLogUtil.logI(TAG, "startAccountVerify: Starting account verification")
        PayLogUtil.logD(TAG, "startAccountVerify: token=${token.take(10)}..., bizk=$bizk, businessId=$businessId, appId=$appId")
        
        //是否是非三方设备的MSP非系统平台设备
        val isNonThreeBrandMspDevice = isNonThreeBrandDevice(activity)
        PayLogUtil.logI(TAG, "startAccountVerify: isNonThreeBrandMspDevice=$isNonThreeBrandMspDevice")
        
        if (isNonThreeBrandMspDevice) {
            PayLogUtil.logI(TAG, "startAccountVerify: Using MSP AccountKit verification")
            // Unlike the AcVerifyAgent branch, this parameter set has no requestCode. It is passed
            // to AccountKit as the builder's toString form.
            val verifyParam = VerifyParam.Builder()
                .bizk(bizk)
                .bizs(bizs)
                .businessId(businessId)
                .appId(appId)
                .operateType("VERIFY_TYPE")
                .userToken(token)
                .create()
            PayLogUtil.logD(TAG, "startAccountVerify: MSP verifyParam created")
            
            try {
                PayLogUtil.logD(TAG, "startAccountVerify: Creating AccountKit instance")
                val accountKit = AccountKit(activity)
                accountKit.startVerification(
                    verifyParam.toString(),
                    object : AccountKit.IAccountCallback<String> {
                        // The result is expected to be JSON holding a "response" object. A missing
                        // "response" object gives empty code, msg and ticket, because of the
                        // null-safe chain and optString. A null or empty result string makes no
                        // callback at all.
                        override fun onResult(result: String?) {
                            PayLogUtil.logI(TAG, "MSP AccountKit VERIFY_TYPE onResult: $result")
                            if (!TextUtils.isEmpty(result)) {
                                val obj =
                                    JSONObject(result).optJSONObject("response")
                                val ticket = obj?.optString("ticket")
                                val msg = obj?.optString("msg")
                                val code = obj?.optString("code")
                                callback.onResult(code ?: "", msg ?: "", ticket ?: "")
                            }
                        }

                        // The integer error code is forwarded as its decimal text, with an empty
                        // ticket.
                        override fun onError(code: Int, msg: String?) {
                            PayLogUtil.logE(TAG, "MSP AccountKit onError: code=$code, message=$msg")
                            callback.onResult("$code", msg ?: "", "")
                        }
                    })
                PayLogUtil.logI(TAG, "startAccountVerify: MSP verification started successfully")
            } catch (e: Exception) {
                PayLogUtil.logE(TAG, "startAccountVerify: MSP verification failed with exception: ${e.message}")
                callback.onResult("FAILED", "MSP verification failed: ${e.message}", "")
            }
        } else {
            PayLogUtil.logI(TAG, "startAccountVerify: Using original AcVerifyAgent verification")
            // This branch also sends requestCode, which AcVerifyAgent echoes back in
            // resultData.requestCode. That echoed value is only logged.
            val verifyParam = VerifyParam.Builder()
                .userToken(token)//用户token
                .bizk(bizk)//分配给开发者的预留字段、别名
                .bizs(bizs)//分配给开发者的业务系统标识
                .businessId(businessId)//在风控库中配置的模型ID
                .appId(appId)//开发者登录的帐号
                .requestCode(requestCode)//发起请求的入口
                .operateType("VERIFY_TYPE")//操作类型
                .create()
            PayLogUtil.logD(TAG, "startAccountVerify: Original param created")

            val verifyCallback: VerifySysCallBack = object : VerifySysCallBack {
                override fun callBack(resultData: AcVerifyResultData) {
                    PayLogUtil.logI(TAG, "AcVerifyAgent verify result: code = ${resultData.code}")
                    PayLogUtil.logI(TAG, "AcVerifyAgent verify result: businessId = ${resultData.businessId}")
                    PayLogUtil.logI(TAG, "AcVerifyAgent verify result: msg = ${resultData.msg}")
                    PayLogUtil.logI(TAG, "AcVerifyAgent verify result: ticket = ${if (resultData.ticket.isNullOrEmpty()) "empty" else "present"}")
                    PayLogUtil.logI(TAG, "AcVerifyAgent verify result: requestCode = ${resultData.requestCode}")
                    // resultData.code is turned into text with toString, while msg and ticket fall
                    // back to the empty string when null.
                    callback.onResult(
                        resultData.code.toString(),
                        resultData.msg ?: "",
                        resultData.ticket ?: ""
                    )
                }
            }
            
            try {
                PayLogUtil.logI(TAG, "startAccountVerify: Starting AcVerifyAgent verification")
                AcVerifyAgent.startVerifyForResult(activity, verifyParam, verifyCallback)
                PayLogUtil.logI(TAG, "startAccountVerify: AcVerifyAgent verification started successfully")
            } catch (e: Exception) {
                PayLogUtil.logE(TAG, "startAccountVerify: AcVerifyAgent verification failed with exception: ${e.message}")
                callback.onResult("FAILED", "AcVerifyAgent verification failed: ${e.message}", "")
            }
        }
        PayLogUtil.logI(TAG, "startAccountVerify: Account verification method completed")
    }

    /**
     * 是否是非三方的MSP的非系统平台设备
     * @return true:是 false:否
     */
    fun isNonThreeBrandDevice(context: Context): Boolean {
        // Both checks must pass. A device that passes the brand check but fails the CacheHelper
        // host check still takes the AcVerifyAgent path.
        val isNonThreeBrand = DeviceInfoHelper.isNonThreeBrand(context)
        val isPlatformSdk = CacheHelper.isNotAtlasHost(context)
        PayLogUtil.logD("DeviceInfoHelper","isNonThreeBrandDevice: $isNonThreeBrand, isPlatformSdk: $isPlatformSdk")
        return isNonThreeBrand && isPlatformSdk
    }

    /**
     * 进入账号系统-未成年验证对应的场景
     */
    fun goToChildVerify(
        scene: String,
        activity: Activity,
        packageName: String?,
        callback: ResultCallback
    ){
        PayLogUtil.logI(TAG, "goToChildVerify: Starting child account verification")
        PayLogUtil.logD(TAG, "goToChildVerify: scene=$scene, packageName=$packageName")
        
        // A response without data yields an empty ticket. The code is passed on as its toString
        // text.
        val childCallback = object : AcCallback<AcApiResponse<AcTeenagerVerifyResult>> {
            override fun call(response: AcApiResponse<AcTeenagerVerifyResult>) {
                PayLogUtil.logI(TAG, "goToChildVerify: Child verification callback - code:${response.code}, msg:${response.msg}, ticket:${if (response.data?.ticket.isNullOrEmpty()) "empty" else "present"}")
                callback.onResult(
                    response.code.toString(),
                    response.msg ?: "",
                    response.data?.ticket ?: ""
                )
            }
        }
        
        try {
            PayLogUtil.logD(TAG, "goToChildVerify: Starting AcTeenageVerifyAgent")
            // A null packageName is sent as the empty string.
            AcTeenageVerifyAgent.startTeenageVerifyForResult(activity, packageName ?: "", scene, childCallback)
            PayLogUtil.logI(TAG, "goToChildVerify: Child verification started successfully")
        } catch (e: Exception) {
            PayLogUtil.logE(TAG, "goToChildVerify: Child verification failed with exception: ${e.message}")
            callback.onResult("FAILED", "Child verification failed: ${e.message}", "")
        }
    }

    /**
     * 完善实人并认证
     * @param hasRealName 是否已有实人信息
     * @param activity 当前Activity
     * @param processToken 进程token
     * @param token 用户token
     * @param requestCode 请求码
     * @param nextActionFunc 后续操作回调
     * @param countryCode 国家代码
     * @param preBackScene 是否走PreBackRealNameActivity流程
     */
    private fun completeAndVerifyAction(
        hasRealName: Boolean,
        activity: Activity,
        processToken: String,
        token: String,
        requestCode: String?,
        nextActionFunc: (code: String, msg: String, ticket: String) -> Unit,
        countryCode: String,
        preBackScene: Boolean
    ) {
        PayLogUtil.logI(TAG, "completeAndVerifyAction: Starting action with hasRealName: $hasRealName, preBackScene: $preBackScene")
        
        // Users who already have real-name info skip the completion UI and go straight to verify,
        // which then delivers the result itself.
        if (hasRealName) {
            PayLogUtil.logI(TAG, "completeAndVerifyAction: User has real name, proceeding directly to verification")
            AccountVerifyHelper.verify(activity, processToken, token, requestCode, nextActionFunc)
        } else {
            PayLogUtil.logI(TAG, "completeAndVerifyAction: User does not have real name, need to complete first")
            
            if (preBackScene) {
                PayLogUtil.logI(TAG, "completeAndVerifyAction: Using pre-back scene flow")
                // The completion activity returns a CompleteAndVerifyResult through this package's
                // own ResultCallback type, not the subscription one. A null result is only logged,
                // so nextActionFunc is not called in that case.
                PreBackRealNameActivity.start(
                    activity,
                    token,
                    countryCode,
                    object : com.oplus.pay.assets.util.ResultCallback {
                        override fun onResult(result: CompleteAndVerifyResult?) {
                            if (result != null) {
                                PayLogUtil.logI(TAG, "completeAndVerifyAction: PreBack result - code:${result.code}, msg:${result.msg}, ticket:${if (result.ticket.isNullOrEmpty()) "empty" else "present"}, hasRealName:${result.hasRealName}")
                                // 返回result.code, result.msg, result.ticket
                                nextActionFunc(result.code ?: "", result.msg ?: "", result.ticket ?: "")
                            } else {
                                PayLogUtil.logW(TAG, "completeAndVerifyAction: PreBack result is null")
                            }
                        }
                    })
            } else {
                PayLogUtil.logI(TAG, "completeAndVerifyAction: Using normal dialog flow")
                // 以dialog形式完善实人
                val fragmentActivity = activity as? FragmentActivity
                if (fragmentActivity != null) {
                    PayLogUtil.logD(TAG, "completeAndVerifyAction: Setting up RealNameViewModel and fragment")
                    // ViewModelProvider on the activity scopes the ViewModel to that activity.
                    // This is the same instance completeAndVerify used for the status query.
                    val realNameViewModel = ViewModelProvider(fragmentActivity).get(RealNameViewModel::class.java)
                    PayLogUtil.logD(TAG, "completeAndVerifyAction: Showing RealNameFragment dialog")
                    RealNameFragment.newInstance(token, countryCode).showDialogFragment(fragmentActivity)

                    // Removing earlier observers first means repeated calls on the same activity
                    // do not stack observers. Stacked observers would call nextActionFunc once for
                    // each one.
                    realNameViewModel.verifyResult.removeObservers(fragmentActivity)
                    realNameViewModel.verifyResult.observe(fragmentActivity) { result ->
                        if (result != null) {
                            PayLogUtil.logI(TAG, "completeAndVerifyAction: Dialog result - code:${result.code}, msg:${result.msg}, ticket:${if (result.ticket.isNullOrEmpty()) "empty" else "present"}, hasRealName:${result.hasRealName}")
                            // 返回result.code, result.msg, result.ticket
                            nextActionFunc(result.code ?: "", result.msg ?: "", result.ticket ?: "")
                            // 清除ViewModel中的状态
                            realNameViewModel.verifyResult.value = null
                            PayLogUtil.logD(TAG, "completeAndVerifyAction: Dialog result processed and cleared")
                        }
                    }
                } else {
                    // No callback is made on this path, so the caller gets no result.
                    PayLogUtil.logE(TAG, "completeAndVerifyAction: Activity is not FragmentActivity, cannot show dialog")
                }
            }
        }
        PayLogUtil.logI(TAG, "completeAndVerifyAction: Complete and verify action completed")
    }

    /**
     * Reads the verify result JSON from the bundle. When the key is missing, the default empty
     * string makes JSONObject throw JSONException. Missing code, msg or ticket keys become empty
     * strings through optString.
     */
    private fun parseVerifyResult(bundle: Bundle, callback: ResultCallback?) {
        val result =
            bundle.getString("KEY_REQUEST_INTENT_EXTRA_VERIFY_RESULT", "")
        PayLogUtil.logI(TAG, "parseVerifyResult# result:$result")
        val code: String = JSONObject(result).optString("code")
        val msg: String = JSONObject(result).optString("msg")
        val ticket: String = JSONObject(result).optString("ticket")
        callback?.onResult(code, msg, ticket)
    }

    /**
     * Only these two exact codes count as failure. null or any other code returns false.
     */
    fun checkVerifyFail(code: String?): Boolean {
        val isFailed = code == "VERIFY_RESULT_CODE_FAILED" || code == "30018"
        PayLogUtil.logI(TAG, "checkVerifyFail: code=$code, isFailed=$isFailed")
        return isFailed
    }

    /**
     * Returns the empty string when the package is not installed or its label cannot be read, so
     * the update tip is still shown.
     */
    private fun getAppName(packageName: String): String {
        PayLogUtil.logD(TAG, "getAppName: Getting app name for package: $packageName")
        return try {
            val pm = AppContext.getContext().packageManager
            val applicationInfo = pm.getApplicationInfo(packageName, 0)
            val appName = pm.getApplicationLabel(applicationInfo).toString()
            PayLogUtil.logD(TAG, "getAppName: App name retrieved: $appName")
            appName
        } catch (e: Exception) {
            PayLogUtil.logE(TAG, "getAppName: Failed to get app name for $packageName: ${e.message}")
            ""
        }
    }

    /**
     * 做实人并认证
     * @param activity
     * @param processToken
     * @param token
     * @param countryCode 国家区号
     * @param nextActionFunc 下一步操作 callback: (code: String, msg: String, ticket: String) -> Unit
     */
    fun completeAndVerify(
        activity: Activity,
        processToken: String,
        token: String,
        requestCode: String?,
        nextActionFunc: (code: String, msg: String, ticket: String) -> Unit,
        countryCode: String,
        preBackScene: Boolean
    ) {
        PayLogUtil.logI(TAG, "completeAndVerify: Starting complete and verify process")
        PayLogUtil.logD(TAG, "completeAndVerify: processToken=$processToken, token=${token.take(10)}..., requestCode=$requestCode, countryCode=$countryCode, preBackScene=$preBackScene")
        
        val accountVersionCode = AccountPackageHelper.getAccountVersionCode(AppContext.getContext())
        PayLogUtil.logI(TAG, "completeAndVerify: Account version code: $accountVersionCode (required: 82400)")
        // Account app versions below 82400 stop here. The caller gets three empty strings first,
        // then a toast asks the user to update the named account app, and a trace records the
        // package and version.
        if (accountVersionCode < 82400) {
            PayLogUtil.logW(TAG, "completeAndVerify: Account version too low, cannot proceed with face verification")
            val accountPackageName = AccountPackageHelper.getAccountPackageName(AppContext.getContext())
            PayLogUtil.logI(TAG, "completeAndVerify: Account package name: $accountPackageName")
            val appName = getAppName(accountPackageName)
            PayLogUtil.logD(TAG, "completeAndVerify: Account app name: $appName")
            nextActionFunc("", "", "")
            ToastUtil.show(AppContext.getContext().getString(R.string.pay_asset_center_update_account_tip, appName))
            RealNameUseCase.traceWithToken(accountPackageName, accountVersionCode.toString(), token)
            PayLogUtil.logI(TAG, "completeAndVerify: Version check failed, process terminated")
            return
        }
        
        PayLogUtil.logD(TAG, "completeAndVerify: Version check passed, proceeding with real name status query")
        val fragmentActivity = activity as? FragmentActivity
        if (fragmentActivity != null) {
            PayLogUtil.logD(TAG, "completeAndVerify: Activity is FragmentActivity, setting up ViewModel")
            val realNameViewModel = ViewModelProvider(fragmentActivity).get(RealNameViewModel::class.java)
            
            // 在AccountVerifyHelper中直接查询实人状态
            PayLogUtil.logD(TAG, "completeAndVerify: Querying user real name status")
            // Each call creates a new query LiveData observed for the activity lifecycle. Only
            // SUCCESS and ERROR act; any other status, including null, is just logged.
            realNameViewModel.queryRealNameStatus(token, countryCode).observe(fragmentActivity) { resource ->
                PayLogUtil.logD(TAG, "completeAndVerify: Real name status query result: ${resource?.status}")
                when (resource?.status) {
                    com.oplus.pay.basic.Status.SUCCESS -> {
                        PayLogUtil.logI(TAG, "completeAndVerify: Real name status query SUCCESS - data: ${resource?.data}")
                        // Missing data or any value other than BizResultType.Y counts as no real
                        // name, so those users are sent into the completion flow.
                        val hasRealName = resource?.data?.haveRealname == BizResultType.Y.value
                        PayLogUtil.logI(TAG, "completeAndVerify: User has real name: $hasRealName")
                        
                        AccountVerifyHelper.completeAndVerifyAction(
                            hasRealName,
                            activity,
                            processToken,
                            token,
                            requestCode,
                            nextActionFunc,
                            countryCode,
                            preBackScene
                        )
                    }
                    com.oplus.pay.basic.Status.ERROR -> {
                        PayLogUtil.logE(TAG, "completeAndVerify: Real name status query ERROR - code: ${resource?.code}, message: ${resource?.message}")
                        // Query errors go straight to the caller with an empty ticket, and no
                        // verification is attempted.
                        nextActionFunc(resource?.code ?: "", resource?.message ?: "", "")
                    }
                    else -> {
                        PayLogUtil.logD(TAG, "completeAndVerify: Real name status query in progress or other status: ${resource?.status}")
                    }
                }
            }
        } else {
            // A plain Activity cannot host the ViewModel, so nothing is queried and no callback is
            // made.
            PayLogUtil.logE(TAG, "completeAndVerify: Activity is not FragmentActivity, cannot proceed")
        }
    }

}
