/*
 * A singleton that forwards subscription, quick-pay, fast-pay and fingerprint-pay requests to a
 * provider found through ARouter at "/PaySubscription/provider". Every method reads the provider
 * property, so each call runs a fresh lookup and nothing is held between calls. When the lookup
 * fails, the methods react in one of three ways: some do nothing, some return null, and
 * verifyQuickPay, submitPaymentStatus and getFastPaySettings return EmptyLiveData.create(null).
 * The LiveData results are passed to callers unchanged, and callers observe them.
 */
package com.oplus.pay.subscription

import android.app.Activity
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.livedata.EmptyLiveData

import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.settings.api.model.FastPaySettingsResponse
import com.oplus.pay.subscription.model.OpenFingerPayExtra
import com.oplus.pay.subscription.model.OpenFingerPayResult
import com.oplus.pay.subscription.model.QuickPayVerifyExtra
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.model.response.OpenQuickPayVerifyResult
import com.oplus.pay.subscription.model.response.PayTypesInfo
import com.oplus.pay.subscription.provider.IPaySubscriptionProvider

object PaySubscriptionManager {

    /**
     * This property is computed on every access rather than stored, so each method call repeats
     * the ARouter lookup.
     */
    private val provider: IPaySubscriptionProvider?
        get() {
            // Any exception thrown while building or navigating the route is caught and treated as
            // if no provider were available.
            val service = try {
                ARouter.getInstance().build("/PaySubscription/provider").navigation()
            } catch (e : Exception){
                null
            }
            // navigation() returns an untyped object; the nullable cast lets a null result pass
            // through as null.
            return service as IPaySubscriptionProvider?
        }

    /**
     * 创建订阅 Fragment
     * @param bizExt 业务参数
     * @param scene 场景
     * @return Fragment
     */
    fun createFragment(
        activity: FragmentActivity?,
        bizExt: BizExt,
        token : String?,
        scene: String,
        from: String? = null
    ): Fragment? {
        // Returns null when no provider resolves, so callers must handle a missing Fragment.
        return provider?.createSubscribeFragment(activity, bizExt, token, scene, from)
    }

    /**
     * 打开验证界面
     * @param bizExt BizExt
     * @param processToken String
     * @param defaultPayType String
     * @param token String
     * @param from String
     */
    fun launchFastPay(
        activity: FragmentActivity,
        launcherFastPay: ActivityResultLauncher<Intent>,
        bizExt: BizExt?,
        processToken: String?,
        defaultPayType: String,
        token: String,
        from: String,
        mPayId: String,
        payId: String?
    ) {
        // Without a provider this is a silent no-op. The caller's launcher and IDs are handed to
        // the provider unchanged.
        provider?.startPayVerify(
            activity,
            launcherFastPay,
            bizExt,
            processToken,
            defaultPayType,
            token,
            from,
            mPayId,
            payId
        )
    }

    /**
     * 获取商户签约信息
     * @param payTypes PayTypesParam
     * @return LiveData<Resource<PayTypesInfo>>?
     */
    fun queryPayTypes(payTypes: PayTypesParam): LiveData<Resource<PayTypesInfo>>? {
        // Returns null when no provider resolves. There is no empty-LiveData fallback here, so
        // callers must null-check.
        return provider?.getPayTypes(payTypes)
    }

    /**
     * 指纹支付开关配置，设置指纹支付
     * @param activity Activity
     * @param openFingerPayExtra OpenFingerPayExtra
     */
    fun openFingerPay(
        activity: Activity,
        openFingerPayExtra: OpenFingerPayExtra
    ): MutableLiveData<OpenFingerPayResult>? {
        // Returns null when no provider resolves, matching queryPayTypes rather than the methods
        // below that fall back to EmptyLiveData.
        return provider?.openFingerPay(
            activity,
            openFingerPayExtra
        )
    }

    /**
     * 触发验证
     * @param activity Activity
     * @param quickPayVerifyExtra QuickPayVerifyExtra
     * @return LiveData<OpenQuickPayVerifyResult>?
     */
    fun verifyQuickPay(
        activity: Activity,
        quickPayVerifyExtra: QuickPayVerifyExtra
    ): LiveData<OpenQuickPayVerifyResult>? {
        // The elvis replaces a null from either a missing provider or the provider's own call with
        // EmptyLiveData.create(null).
        return provider?.openQuickPayVerify(
            activity,
            quickPayVerifyExtra
        ) ?: EmptyLiveData.create(null)
    }

    /**
     * 跳转用户签约
     * @param activity Activity
     * @param country String
     * @param quickPaySceneType String
     */
    fun launchQuickPay(
        activity: Activity,
        country: String,
        quickPaySceneType: String
    ) {
        // Does nothing when no provider resolves.
        provider?.jumpToSubscribe(
            activity,
            country,
            quickPaySceneType
        )
    }

    /**
     * @return LiveData<Resource<Any>>  支付状态的返回结果
     */
    fun submitPaymentStatus(
        processToken: String,
        defaultPaymentCode: String,
        status: String,
        countryCode: String
    ): LiveData<Resource<Any>>? {
        // Delegates to the provider's querySubscription. A null provider or null result falls back
        // to EmptyLiveData.create(null).
        return provider?.querySubscription(
            processToken,
            defaultPaymentCode,
            status,
            countryCode
        ) ?: EmptyLiveData.create(null)
    }

    /**
     * 获取快捷支付基本配置
     * @param processToken String
     * @return LiveData<Resource<FastPaySettingsResponse>>?
     */
    fun getFastPaySettings(
        processToken: String,
        countryCode: String
    ): LiveData<Resource<FastPaySettingsResponse>>? {
        // Uses the same EmptyLiveData.create(null) fallback when either the provider or its result
        // is null.
        return provider?.getFastPaySettings(processToken, countryCode)
            ?: EmptyLiveData.create(null)
    }


}
