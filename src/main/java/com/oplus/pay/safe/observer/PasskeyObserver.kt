/*
 * Implements FingerprintAuthService by forwarding each fingerprint and passkey call to a
 * PasskeyViewModel scoped to the activity held in a SoftReference. Every method first calls
 * PatchProxy.proxy with its arguments and changeQuickRedirect; when the returned proxy reports
 * isSupported, its result (or an early return, for Unit methods) replaces the normal body.
 * Otherwise getViewModel resolves the model lazily and the call goes through it, falling back to
 * null, false or an EmptyLiveData when no model is available. Start-auth results are shared
 * through the model's fingerStartAuthState: initPasskeyAuthData and handleStartAuthResult fill it
 * only when it is empty, startPasskeyAuth reads and overwrites it, and clearAuthState resets it to
 * null so the next start can be recorded.
 */
package com.oplus.pay.safe.observer

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import mo.FingerprintAuthService
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.AutoDeleteFingerResponse
import com.oplus.pay.safe.model.response.FingerDeleteResponse
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.safe.model.response.FingerStartAuthResponse
import com.oplus.pay.safe.model.response.FinishAuthResult
import com.oplus.pay.safe.viewmodel.PasskeyViewModel
import java.lang.ref.SoftReference
import app.livedata.EmptyLiveData

/**
 * The activity is held only softly, so this observer does not keep it alive; once the reference is
 * cleared, calls that need the activity or the view model do nothing or return their fallback
 * values.
 */
class PasskeyObserver(private val activityRef: SoftReference<ComponentActivity>) :
    FingerprintAuthService {

    /**
     * 当前model
     */
    private val viewModelLazy: Lazy<PasskeyViewModel?> = lazy(LazyThreadSafetyMode.NONE) {
        // LazyThreadSafetyMode.NONE does no locking, so the first access must not race across
        // threads. Lazy also stores a null result, so if the activity was already cleared on first
        // access, getViewModel keeps returning null afterwards.
        val proxy = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            9731,
            arrayOf<Class<*>>(),
            PasskeyViewModel::class.java
        )
        if (proxy.isSupported) {
            proxy.result as PasskeyViewModel?
        } else activityRef.get()?.let {
            // ViewModelProvider keyed on the activity returns the same PasskeyViewModel instance
            // to every caller using that activity as owner, so fingerStartAuthState is shared with
            // them.
            ViewModelProvider(it)[PasskeyViewModel::class.java]
        }
    }

    /**
     * 从懒加载里面获取model
     */
    private fun getViewModel(): PasskeyViewModel? {
        val proxy = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            9710,
            arrayOf<Class<*>>(),
            PasskeyViewModel::class.java
        )
        // All methods below reach the model only through here, so each of them tolerates a null
        // model.
        return if (proxy.isSupported) {
            proxy.result as PasskeyViewModel?
        } else viewModelLazy.value
    }

    /**
     * 自动删除指纹和密钥
     *
     * @param token ssoTOKEN
     * @param processToken 请求TOKEN
     * @param countryCode 国家ID
     * @return 结果
     */
    override fun autoDeleteFinger(
        token: String?,
        processToken: String?,
        countryCode: String
    ): LiveData<Resource<AutoDeleteFingerResponse>> {
        val proxy = PatchProxy.proxy(
            arrayOf<Any?>(token, processToken, countryCode),
            this,
            changeQuickRedirect,
            false,
            9719,
            arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java),
            LiveData::class.java
        )
        if (proxy.isSupported) {
            return proxy.result as LiveData<Resource<AutoDeleteFingerResponse>>
        }
        // With no view model, callers still get a LiveData to observe instead of null; it is built
        // with a null value.
        return getViewModel()?.autoDeleteFinger(token, processToken, countryCode)
            ?: EmptyLiveData.create<Resource<AutoDeleteFingerResponse>>(null)
    }

    /**
     * 删除指纹
     *
     * @param token token
     * @param countryCode 国家代码
     * @return 返回删除结果
     */
    override fun deleteFinger(
        token: String?,
        countryCode: String
    ): LiveData<Resource<FingerDeleteResponse>> {
        val proxy = PatchProxy.proxy(
            arrayOf<Any?>(token, countryCode),
            this,
            changeQuickRedirect,
            false,
            9717,
            arrayOf<Class<*>>(String::class.java, String::class.java),
            LiveData::class.java
        )
        if (proxy.isSupported) {
            return proxy.result as LiveData<Resource<FingerDeleteResponse>>
        }
        return getViewModel()?.deleteFinger(token, countryCode)
            ?: EmptyLiveData.create<Resource<FingerDeleteResponse>>(null)
    }

    /**
     * 初始化指纹
     */
    override fun initPasskeyAuthData(
        activity: ComponentActivity,
        token: String,
        countryCode: String,
        bizId: String?,
        scene: String?,
        pid: String?,
        updateAuthResultFunc: ((Resource<FingerStartAuthResponse>) -> Unit)?
    ) {
        val proxy = PatchProxy.proxy(
            arrayOf<Any?>(activity, token, countryCode, bizId, scene, pid, updateAuthResultFunc),
            this,
            changeQuickRedirect,
            false,
            9714,
            arrayOf<Class<*>>(
                ComponentActivity::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                kotlin.jvm.functions.Function1::class.java
            ),
            Void.TYPE
        )
        if (proxy.isSupported) {
            return
        }
        PayLogUtil.logInfoWithTag(PASSKEY_TAG, "initPasskeyAuthData")
        // Wraps the caller's callback: the external callback always runs first, then the result is
        // stored only if fingerStartAuthState is still empty. For example, if
        // handleStartAuthResult already stored a success, a later resource passed here reaches the
        // caller but does not replace the stored one.
        val authResultFunc: (Resource<FingerStartAuthResponse>) -> Unit = { resource ->
            PayLogUtil.logInfoWithTag(PASSKEY_TAG, "updateAuthResultFunc")
            //外部回调
            updateAuthResultFunc?.invoke(resource)
            //内部回调
            if (getViewModel()?.fingerStartAuthState?.value != null) {
                PayLogUtil.logInfoWithTag(PASSKEY_TAG, "fingerStartAuthResponseLiveData has data")
            } else {
                PayLogUtil.logInfoWithTag(
                    PASSKEY_TAG, "fingerStartAuthResponseLiveData has no data"
                )
                // LiveData.setValue must run on the main thread, so the view model is expected to
                // invoke this callback there.
                getViewModel()?.fingerStartAuthState?.setValue(resource)
            }
        }
        // If the view model is null, no auth starts and neither callback is ever invoked.
        getViewModel()?.startFingerAuth(
            token,
            countryCode,
            authResultFunc,
            bizId,
            scene,
            pid
        )
    }

    /**
     * 查询指纹状态
     *
     * @param context 上下文
     * @param callback 回调
     */
    override fun queryFingerprintStatus(
        context: Context?,
        callback: (Boolean, Boolean, String, String) -> Unit
    ) {
        val proxy = PatchProxy.proxy(
            arrayOf<Any?>(context, callback),
            this,
             changeQuickRedirect,
            false,
            9711,
            arrayOf<Class<*>>(
                Context::class.java,
                Function4::class.java
            ),
            Void.TYPE
        )
        if (proxy.isSupported) {
            return
        }
        // With no view model the callback is never called, so callers waiting on it get no answer.
        getViewModel()?.fetchFingerStatus(context, callback)
    }

    /**
     * 判断指纹区是否被锁
     *
     * @param token 令牌
     * @return True｜false
     */
    override fun isFingerprintEnabled(token: String?): Boolean? {
        val proxy = PatchProxy.proxy(
            arrayOf<Any?>(token),
            this,
            changeQuickRedirect, false,
            9722, arrayOf<Class<*>>(
                String::class.java
            ), Boolean::class.javaObjectType
        )
        // The proxy is asked for the boxed Boolean type so its result may be null. The answer
        // comes from isPasskeyLocked, and it is null when there is no view model.
        return if (proxy.isSupported) {
            proxy.result as Boolean?
        } else getViewModel()?.isPasskeyLocked(token)
    }

    /**
     * 注册新指纹
     *
     * @param activity   活动
     * @param processToken 请求tokne
     * @param token       令牌
     * @param countryCode 国家代码
     * @param pTicket     票
     * @param extra       额外
     * @param callback    回调
     */
    override fun startPasskeyRegister(
        activity: ComponentActivity,
        processToken: String,
        token: String,
        countryCode: String,
        pTicket: String,
        callback: ((Resource<FingerResultResponse>) -> Unit)?,
        extra: String?
    ) {
        val proxy = PatchProxy.proxy(
            arrayOf<Any?>(
                activity,
                processToken,
                token,
                countryCode,
                pTicket,
                callback,
                extra
            ),
            this,
            changeQuickRedirect,
            false,
            9712,
            arrayOf<Class<*>>(
                ComponentActivity::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java, Function1::class.java,
                String::class.java
            ),
            Void.TYPE
        )
        if (proxy.isSupported) {
            return
        }
        PayLogUtil.logInfoWithTag(PASSKEY_TAG, "startPasskeyRegister")
        // The activity comes from activityRef, not from the activity parameter; if the reference
        // was cleared, registration is skipped and the callback is not invoked.
        activityRef.get()?.let {
            getViewModel()?.verifyPasskey(it, token, countryCode, pTicket, callback, extra)
        }
    }

    /**
     * 清除开始认证的状态
     */
    override fun clearAuthState() {
        val proxy = PatchProxy.proxy(
            arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 9716,
            arrayOfNulls<Class<*>>(0), Void.TYPE
        )
        if (proxy.isSupported) {
            return
        }
        // Emptying the state lets the next initPasskeyAuthData or handleStartAuthResult record a
        // fresh start result, because both write only when the value is null.
        getViewModel()?.fingerStartAuthState?.setValue(null)
    }

    /**
     * 判断是否注册了指纹
     *
     * @param token 令牌
     * @return 是否注册
     */
    override fun hasFingerprint(token: String?): Boolean {
        val proxy = PatchProxy.proxy(
            arrayOf<Any?>(token),
            this,
            changeQuickRedirect,
            false,
            9720,
            arrayOf<Class<*>>(String::class.java),
            Boolean::class.javaPrimitiveType
        )
        // Same lookup as isFingerprintRegistered, but a missing view model or a null answer
        // becomes false here, while isFingerprintRegistered passes null through.
        return if (proxy.isSupported) {
            proxy.result as Boolean
        } else getViewModel()?.isPasskeyRegistered(token) ?: false
    }

    /**
     * 开始指纹认证
     *
     * @param activity      活动
     * @param token         令牌
     * @param countryCode   国家代码
     * @param successCallbackFun 成功回调
     * @param failCallbackFunc  失败回调
     * @param bizId         业务ID
     * @param scene         场景值
     */
    override fun startPasskeyAuth(
        activity: ComponentActivity,
        token: String,
        countryCode: String,
        successCallbackFun: (FinishAuthResult) -> Unit,
        failCallbackFunc: (String, String, String) -> Unit,
        bizId: String?,
        scene: String?,
        pid: String?,
        resultCallback: ((Boolean) -> Unit)?
    ) {
        val proxy = PatchProxy.proxy(
            arrayOf<Any?>(
                activity,
                token,
                countryCode,
                successCallbackFun,
                failCallbackFunc,
                bizId,
                scene,
                pid,
                resultCallback
            ),
            this,
            changeQuickRedirect,
            false,
            9713,
            arrayOf<Class<*>>(
                ComponentActivity::class.java,
                String::class.java,
                String::class.java,
                Function1::class.java,
                Function3::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Function1::class.java
            ),
            Void.TYPE
        )
        if (proxy.isSupported) {
            return
        }
        PayLogUtil.logInfoWithTag(PASSKEY_TAG, "startPasskeyAuth")
        // Passed to the view model so it can reuse a start result recorded earlier. The lambda
        // returns the LiveData only while it holds a value and null otherwise, and it re-reads the
        // model on each call, so it reflects state at the time it runs.
        val startAuthState: () -> LiveData<Resource<FingerStartAuthResponse>>? = {
            if (getViewModel()?.fingerStartAuthState?.value != null) {
                @Suppress("UNCHECKED_CAST")
                getViewModel()?.fingerStartAuthState as LiveData<Resource<FingerStartAuthResponse>>?
            } else {
                null
            }
        }
        // Unlike the write in initPasskeyAuthData, this one is unconditional and may store null,
        // overwriting any earlier result.
        val updateAuthResultFunc: (Resource<FingerStartAuthResponse>?) -> Unit = { resource ->
            PayLogUtil.logInfoWithTag(PASSKEY_TAG, "updateAuthResultFunc")
            getViewModel()?.fingerStartAuthState?.setValue(resource)
        }
        getViewModel()?.startPasskeyAuth(
            activity,
            token,
            countryCode,
            successCallbackFun,
            failCallbackFunc,
            startAuthState,
            updateAuthResultFunc,
            bizId,
            scene,
            pid,
            resultCallback
        )
    }

    /**
     * 判断指纹是否已绑定
     */
    override fun isFingerprintRegistered(token: String?): Boolean? {
        val proxy = PatchProxy.proxy(
            arrayOf<Any?>(token),
            this,
            changeQuickRedirect,
            false,
            9723, arrayOf<Class<*>>(
                String::class.java
            ), Boolean::class.javaObjectType
        )
        // The boxed result keeps null distinct from false, for example when the view model is
        // unavailable.
        return if (proxy.isSupported) {
            proxy.result as Boolean?
        } else getViewModel()?.isPasskeyRegistered(token)
    }

    /**
     * 判断指纹是否有效
     *
     * @param context 上下文
     * @return 是否有效
     */
    override fun isFingerprintSupported(context: Context): Boolean {
        val proxy = PatchProxy.proxy(
            arrayOf<Any>(context),
            this,
            changeQuickRedirect, false,
            9721, arrayOf<Class<*>>(
                Context::class.java
            ),
            Boolean::class.javaPrimitiveType
        )
        // Delegates to the view model's isFingerprintEnabled with the given context; a null answer
        // or a missing model yields false.
        return if (proxy.isSupported) {
            proxy.result as Boolean
        } else getViewModel()?.isFingerprintEnabled(context) ?: false
    }

    /**
     * 处理开始身份验证的结果
     *
     * @param stringResource 开始认证的结果
     */
    override fun handleStartAuthResult(stringResource: Resource<FingerStartAuthResponse>?) {
        val proxy = PatchProxy.proxy(
            arrayOf<Any?>(
                stringResource
            ), this, changeQuickRedirect, false, 9715, arrayOf<Class<*>>(
                Resource::class.java
            ),
            Void.TYPE
        )
        if (proxy.isSupported) {
            return
        }
        // First written result wins, matching the check inside initPasskeyAuthData's callback, so
        // whichever path stores a start result first keeps it until clearAuthState runs.
        if (getViewModel()?.fingerStartAuthState?.value != null) {
            //如果结果已经被设置过，跳过设置。
            return
        }
        // A null resource is ignored rather than written, so this method can never clear the
        // state; only clearAuthState and startPasskeyAuth's update callback store null.
        if (stringResource != null) {
            getViewModel()?.fingerStartAuthState?.setValue(stringResource)
        }
    }

    /**
     * 判断当前设备是否支持
     *
     * @param context 上下文
     * @return 返回是否支持标记
     */
    override fun isDeviceSupported(context: Context): Boolean {
        val proxy = PatchProxy.proxy(
            arrayOf<Any>(context),
            this,
            changeQuickRedirect,
            false,
            9718,
            arrayOf<Class<*>>(Context::class.java),
            Boolean::class.javaPrimitiveType
        )
        return if (proxy.isSupported) {
            // Negates isNotSupported: true becomes false and false becomes true, while a null
            // model or null answer falls back to false, meaning unsupported.
            proxy.result as Boolean
        } else getViewModel()?.isNotSupported(context)?.not() ?: false
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * Log tag for the PayLogUtil calls in this class.
         */
        private const val PASSKEY_TAG = "PasskeyObserver"
    }
}
