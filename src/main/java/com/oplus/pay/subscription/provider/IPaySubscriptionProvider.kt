/*
 * Declares the ARouter provider contract for subscription payment channels. It covers querying pay
 * types, opening the subscribe page, starting payment verification, querying subscription state,
 * and opening quick-pay, fingerprint-pay and subscribe fragments. Queries return LiveData wrapping
 * Resource, so callers observe loading, success or error states. Results of startPayVerify come
 * back through the ActivityResultLauncher that the caller supplies. openQuickPayVerify and
 * openFingerPay return MutableLiveData of the same result types that this package's two broadcast
 * receivers write into. Callers therefore observe those objects for results rather than waiting on
 * a return value.
 */
package com.oplus.pay.subscription.provider

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.android.arouter.facade.template.IProvider
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.settings.api.model.FastPaySettingsResponse
import com.oplus.pay.subscription.model.OpenFingerPayExtra
import com.oplus.pay.subscription.model.OpenFingerPayResult
import com.oplus.pay.subscription.model.QuickPayVerifyExtra
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.model.response.OpenQuickPayVerifyResult
import com.oplus.pay.subscription.model.response.PayTypesInfo

/**
 * 支付通道服务
 * 1. 支付通道查询
 */
interface IPaySubscriptionProvider : IProvider {

    /**
     * 获取支付通道信息
     */
    fun getPayTypes(param: PayTypesParam): LiveData<Resource<PayTypesInfo>>
    
    /**
     * 跳转到订阅页面
     */
    fun jumpToSubscribe(context: Activity, sessionId: String, packageName: String)

    /**
     * 启动客户端验证流程
     * @param activity 宿主Activity
     * @param callback 客户端验证结果回调
     * @param bizExt 业务扩展参数
     * @param appId 应用ID
     * @param signKey 签名密钥
     * @param channel 渠道
     * @param crptAutoID 自动加密ID
     * @param cptOrder 加密订单
     */
    fun startPayVerify(
        activity: FragmentActivity,
        callback: ActivityResultLauncher<Intent>,
        bizExt: BizExt?,
        appId: String?,
        signKey: String,
        channel: String,
        crptAutoID: String,
        cptOrder: String,
        payTagSubType: String?
    )
    
    /**
     * 查询订阅唤端tk
     */
    fun querySubscription(
        customerOrderno: String,
        appId: String,
        channel: String,
        productId: String
    ): LiveData<Resource<Any>>

    /**
     * 打开快捷支付开通验证页面
     * @param activity 启动页面
     * @param extra 开通快捷支付参数
     * @return MutableLiveData<OpenQuickPayVerifyResult>
     */
    fun openQuickPayVerify(
        activity: Activity,
        extra: QuickPayVerifyExtra
    ): MutableLiveData<OpenQuickPayVerifyResult>

    /**
     * 查询指纹支付开通状态
     */
    fun getFastPaySettings(appId: String, channel: String): LiveData<Resource<FastPaySettingsResponse>>

    /**
     * 打开指纹支付开通验证页面
     * @param activity 启动页面
     * @param extra 开通指纹支付参数
     * @return MutableLiveData<OpenFingerPayResult>
     */
    fun openFingerPay(
        activity: Activity,
        extra: OpenFingerPayExtra
    ): MutableLiveData<OpenFingerPayResult>

    /**
     * Both the activity and the returned Fragment are nullable, so callers must handle receiving
     * no fragment. The signKey is required, while appId and bizOrderType may be null.
     */
    fun createSubscribeFragment(
        activity: FragmentActivity?,
        bizExt: BizExt,
        appId: String?,
        signKey: String,
        bizOrderType: String?
    ): Fragment?
}
