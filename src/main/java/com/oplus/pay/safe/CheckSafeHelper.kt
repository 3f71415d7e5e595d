/*
 * Wraps order creation in a risk-control step. A first order request is made with the fingerprint
 * token; when it fails with the configured risk code, a captcha is shown and the order is retried
 * with the captcha token. Two variants feed a caller's MediatorLiveData result and two others
 * report only through functions. In each pair, one variant registers a task with SafeCodeChecker
 * and the other observes the first request directly. StaticType names the show, cancel, success
 * and high-risk events that the callbacks report and that uploadStaticTrace turns into AutoTrace
 * uploads.
 */
package com.oplus.pay.safe

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import app.analytics.PuzzleVerificationLogEvents
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.platform.usercenter.trace.rumtime.AutoTrace
import java.lang.ref.SoftReference
import pay.model.FingerPrint
import pay.model.SafeCenterConfig

object CheckSafeHelper {
    /**
     * True when the response code equals the configured risk code, or equals "30007" when no risk
     * code is set. Example: riskCode null and code "30007" gives true, while riskCode "40001" and
     * code "30007" gives false, because the default applies only to a null riskCode. A null
     * response code never matches.
     */
    private fun matchCodeOrDefault(safeCode: String?, code: String?): Boolean {
        return (safeCode ?: "30007") == code
    }

    /**
     * Same comparison with "30006" as the fallback; because safeCode defaults to null, a call
     * passing only code compares against "30006".
     */
    fun matchCodeOrFallback(safeCode: String? = null, code: String?): Boolean {
        return (safeCode ?: "30006") == code
    }

    /**
     * Returns a fresh result at once, and this method never sets a value on it. The result is
     * handed to the AuthenticatorCallback together with the functions that may update it.
     */
    fun <ResponseType, ResultType> checkSafeWithResult(
        activity: Activity,
        config: SafeCenterConfig,
        firstCheckActionFunction: (token: String?) -> LiveData<Resource<ResponseType>>,
        finalCheckActionFunction: (captchaToken: String?) -> LiveData<Resource<ResponseType>>,
        notifyAndStartChannelPayFunction: (data: LiveData<Resource<ResponseType>>, result: MediatorLiveData<Resource<ResultType>>) -> Unit,
        notifyOrderErrorFunction: (result: MediatorLiveData<Resource<ResultType>>, resource: Resource<ResponseType>) -> Unit,
        staticFunction: (staticType: StaticType) -> Unit
    ): MediatorLiveData<Resource<ResultType>> {
        //并联数据源
        val result = MediatorLiveData<Resource<ResultType>>()
        // The Activity is held through a SoftReference, so the registered callback does not keep
        // it strongly reachable.
        val passFlowCallback = AuthenticatorCallback(
            config = config,
            firstCheckActionFunction = firstCheckActionFunction,
            result = result,
            notifyAndStartChannelPayFunction = notifyAndStartChannelPayFunction,
            activityRef = SoftReference(activity),
            finalCheckActionFunction = finalCheckActionFunction,
            notifyOrderErrorFunction = notifyOrderErrorFunction,
            staticFunction = staticFunction
        )
        //使用尝试进行风控拦截处理
        SafeCodeChecker.registerSafeCallback(passFlowCallback)
        return result
    }

    /**
     * Same registration as checkSafeWithResult but without a result holder: a CheckSafeTask
     * carries the functions through which outcomes reach the caller.
     */
    fun <ResponseType> checkSafeAndNotify(
        activity: Activity,
        config: SafeCenterConfig,
        firstCheckActionFunction: (token: String?) -> LiveData<Resource<ResponseType>>,
        finalCheckActionFunction: (captchaToken: String?) -> LiveData<Resource<ResponseType>>,
        notifyAndStartChannelPayFunction: (data: LiveData<Resource<ResponseType>>) -> Unit,
        notifyOrderErrorFunction: (resource: Resource<ResponseType>) -> Unit,
        staticFunction: (staticType: StaticType) -> Unit
    ) {
        //使用尝试进行风控拦截处理
        SafeCodeChecker.registerSafeCallback(
            CheckSafeTask(
                config = config,
                firstCheckActionFunction = firstCheckActionFunction,
                notifyAndStartChannelPayFunction = notifyAndStartChannelPayFunction,
                activityRef = SoftReference(activity),
                finalCheckActionFunction = finalCheckActionFunction,
                notifyOrderErrorFunction = notifyOrderErrorFunction,
                staticFunction = staticFunction
            )
        )
    }

    /**
     * Starts the first order immediately and watches it as a source of result. As with any
     * MediatorLiveData source, the first request is observed only while result itself has an
     * active observer.
     */
    fun <ResponseType, ResultType> checkSafeWork(
        //安全配置
        config: SafeCenterConfig,
        //首次下单
        firstCheckActionFunction: (token: String?) -> LiveData<Resource<ResponseType>>,
        //风控参数
        fingerPrint: FingerPrint?,
        //最终结果回调
        result: MediatorLiveData<Resource<ResultType>>,
        //加载收银台-->通知结果
        notifyAndStartChannelPayFunction: (data: LiveData<Resource<ResponseType>>, result: MediatorLiveData<Resource<ResultType>>) -> Unit,

        activity: Activity,
        //二次验证下单
        finalCheckActionFunction: (captchaToken: String?) -> LiveData<Resource<ResponseType>>,
        notifyOrderErrorFunction: (result: MediatorLiveData<Resource<ResultType>>, resource: Resource<ResponseType>) -> Unit,
        //静态事件上传
        staticFunction: (staticType: StaticType) -> Unit
    ) {
        // A null fingerPrint passes a null token to the first order request.
        val checkSafeOrder: LiveData<Resource<ResponseType>> =
            firstCheckActionFunction(fingerPrint?.token)
        //加入观察者
        result.addSource(checkSafeOrder) { orderResponse ->
            when (orderResponse.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("CheckSafeHelper", "checkSafeWork#SUCCESS")
                    // The source is removed before the notify function gets the same LiveData, so
                    // later emissions are not handled here again. The function can then add that
                    // LiveData to result itself, whereas MediatorLiveData throws if one LiveData
                    // is added twice with different observers.
                    result.removeSource(checkSafeOrder)
                    notifyAndStartChannelPayFunction(checkSafeOrder, result)
                }
                // Statuses other than SUCCESS and ERROR, such as LOADING, fall through and keep
                // the source attached, so observation continues until a terminal status arrives.
                Status.ERROR -> {
                    // Removed on error as well, so each first-order LiveData is acted on for at
                    // most one terminal status.
                    result.removeSource(checkSafeOrder)

                    PayLogUtil.logInfoWithTag("CheckSafeHelper", "checkSafeWork#ERROR:${orderResponse.code}")

                    //拿到风控码
                    val safeCode = config.riskCode
                    //比对错误码
                    val match = matchCodeOrDefault(safeCode, orderResponse.code)
                    // Only a matching risk code leads to the captcha. Any other code, including
                    // null, goes to notifyOrderErrorFunction with the raw response.
                    if (match) {
                        val passFlowCallback = CheckSafeWorkCallback(
                            staticFunction = staticFunction,
                            finalCheckActionFunction = finalCheckActionFunction,
                            notifyAndStartChannelPayFunction = notifyAndStartChannelPayFunction,
                            result = result
                        )
                        // The captcha callback holds the same result, so a cancel or the retried
                        // order surfaces through it.
                        SafeCodeChecker.registerActivityCallback(activity, passFlowCallback)
                    } else {
                        notifyOrderErrorFunction(result, orderResponse)
                    }
                }
                else -> {

                }
            }

        }
    }

    /**
     * Same flow as checkSafeWork but without a result holder: a SafeCheckObserver attached with
     * observeForever watches the first request, and the captcha path uses CaptchaCallback.
     */
    fun <ResponseType> checkSafeObserve(
        //安全配置
        config: SafeCenterConfig,
        //首次下单
        firstCheckActionFunction: (token: String?) -> LiveData<Resource<ResponseType>>,
        //风控参数
        fingerPrint: FingerPrint?,
        //加载收银台-->通知结果
        notifyAndStartChannelPayFunction: (data: LiveData<Resource<ResponseType>>) -> Unit,

        activity: Activity,
        //二次验证下单
        finalCheckActionFunction: (captchaToken: String?) -> LiveData<Resource<ResponseType>>,
        notifyOrderErrorFunction: (resource: Resource<ResponseType>) -> Unit,
        //静态事件上传
        staticFunction: (staticType: StaticType) -> Unit
    ) {
        val data: LiveData<Resource<ResponseType>> =
            firstCheckActionFunction(fingerPrint?.token)
        //加入观察者
        val safeCheckObserver = SafeCheckObserver(
            data,
            notifyAndStartChannelPayFunction,
            config,
            activity,
            notifyOrderErrorFunction,
            staticFunction,
            finalCheckActionFunction
        )
        // observeForever is not tied to a lifecycle, so the observer stays attached until it
        // removes itself on a SUCCESS or ERROR value.
        data.observeForever(safeCheckObserver)
    }


    /**
     * Event kinds passed to staticFunction. For three of them uploadStaticTrace sends the ordinal
     * as a string, so reordering the constants changes the uploaded values: SHOW sends "1", CANCEL
     * sends "2" and ACCOUNT_HIGH_RISK_REJECT_PAY sends "3".
     */
    enum class StaticType {
        CAPTCHA_VERIFY_SUCCESS,

        CAPTCHA_VERIFY_SHOW,

        CAPTCHA_VERIFY_CANCEL,

        ACCOUNT_HIGH_RISK_REJECT_PAY
    }

    /**
     * Uploads exactly one AutoTrace event per call, because the four checks each cover one
     * StaticType constant. The seventeen string fields are passed in the same order to every event
     * builder.
     */
    fun uploadStaticTrace(
        staticType: StaticType,
        token: String,
        order: String,
        partnerId: String,
        countryCode: String,
        currencyCode: String,
        amount: String,
        source: String,
        packageName: String,
        productName: String,
        appVersion: String,
        isLogin: String,
        screenType: String,
        isDirect: String,
        payType: String,
        prePayToken: String,
        isPrePay: String,
        DefaultPay: String
    ) {
        // The success event uses its own builder and carries no type argument.
        if (staticType == StaticType.CAPTCHA_VERIFY_SUCCESS) {
            AutoTrace.get().upload(
                PuzzleVerificationLogEvents.puzzleVerificationCodeSuccessParams(
                    token,
                    order,
                    partnerId,
                    countryCode,
                    currencyCode,
                    amount,
                    source,
                    packageName,
                    productName,
                    appVersion,
                    isLogin,
                    screenType,
                    isDirect,
                    payType,
                    prePayToken,
                    isPrePay,
                    DefaultPay
                )
            )
        }
        // The show, cancel and high-risk events share one builder and differ only in the trailing
        // ordinal string.
        if (staticType == StaticType.CAPTCHA_VERIFY_SHOW) {
            AutoTrace.get().upload(
                PuzzleVerificationLogEvents.puzzleVerificationCodeParams(
                    token,
                    order,
                    partnerId,
                    countryCode,
                    currencyCode,
                    amount,
                    source,
                    packageName,
                    productName,
                    appVersion,
                    isLogin,
                    screenType,
                    isDirect,
                    payType,
                    prePayToken,
                    isPrePay,
                    DefaultPay,
                    StaticType.CAPTCHA_VERIFY_SHOW.ordinal.toString()
                )
            )
        }
        if (staticType == StaticType.CAPTCHA_VERIFY_CANCEL) {
            AutoTrace.get().upload(
                PuzzleVerificationLogEvents.puzzleVerificationCodeParams(
                    token,
                    order,
                    partnerId,
                    countryCode,
                    currencyCode,
                    amount,
                    source,
                    packageName,
                    productName,
                    appVersion,
                    isLogin,
                    screenType,
                    isDirect,
                    payType,
                    prePayToken,
                    isPrePay,
                    DefaultPay,
                    StaticType.CAPTCHA_VERIFY_CANCEL.ordinal.toString()
                )
            )
        }
        if (staticType == StaticType.ACCOUNT_HIGH_RISK_REJECT_PAY) {
            AutoTrace.get().upload(
                PuzzleVerificationLogEvents.puzzleVerificationCodeParams(
                    token,
                    order,
                    partnerId,
                    countryCode,
                    currencyCode,
                    amount,
                    source,
                    packageName,
                    productName,
                    appVersion,
                    isLogin,
                    screenType,
                    isDirect,
                    payType,
                    prePayToken,
                    isPrePay,
                    DefaultPay,
                    StaticType.ACCOUNT_HIGH_RISK_REJECT_PAY.ordinal.toString()
                )
            )
        }
    }

    /**
     * Acts on the first order's first SUCCESS or ERROR value, then detaches from liveData.
     */
    class SafeCheckObserver<ResponseType>(
        private val liveData: LiveData<Resource<ResponseType>>,
        //加载收银台-->通知结果
        private val notifyAndStartChannelPayFunction: (data: LiveData<Resource<ResponseType>>) -> Unit,
        private val config: SafeCenterConfig,
        private val activity: Activity,
        private val notifyOrderErrorFunction: (resource: Resource<ResponseType>) -> Unit,
        //上传静态数据
        private val staticFunction: (staticsType: CheckSafeHelper.StaticType) -> Unit,
        //二次下单
        private val finalCheckActionFunction: (captchaToken: String?) -> LiveData<Resource<ResponseType>>

    ) : Observer<Resource<ResponseType>> {
        override fun onChanged(resource: Resource<ResponseType>) {
            // Guards against a null value from LiveData even though the parameter type is
            // non-null; a null value is ignored and the observer stays attached.
            if (resource == null) {
                return
            }
            when (resource.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("CheckSafeHelper", "checkSafeWorkCallback#SUCCESS")
                    // Detaching before notifying keeps a notify function that observes liveData
                    // again from re-triggering this observer. The new observer still receives the
                    // current SUCCESS value, because LiveData delivers its latest value to new
                    // observers.
                    liveData.removeObserver(this)
                    notifyAndStartChannelPayFunction(liveData)
                }
                Status.ERROR -> {
                    liveData.removeObserver(this)
                    PayLogUtil.logInfoWithTag("CheckSafeHelper", "checkSafeWorkCallback#ERROR:${resource.code}")

                    //拿到风控码
                    val safeCode = config.riskCode
                    //比对错误码
                    val match = CheckSafeHelper.matchCodeOrDefault(safeCode, resource.code)
                    // A risk-code match opens the captcha through CaptchaCallback, whose cancel
                    // and success outcomes go to the same notify function as a plain success.
                    if (match) {
                        val passFlowCallback = CaptchaCallback(
                            staticFunction = staticFunction,
                            finalCheckActionFunction = finalCheckActionFunction,
                            notifyAndStartChannelPayFunction = notifyAndStartChannelPayFunction
                        )
                        SafeCodeChecker.registerActivityCallback(activity, passFlowCallback)
                    } else {
                        // Non-matching errors, including a null code, are passed on as the raw
                        // Resource.
                        notifyOrderErrorFunction(resource)
                    }

                }
                else -> {

                }
            }
        }
    }
}
