package com.oplus.pay.pp.sdk.viewmodel

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.facade.Postcard
import com.oplus.pay.basic.Resource
import com.oplus.pay.config.model.response.BizConfigInfo
import com.oplus.pay.config.model.response.FunctionProtocolConfig
import com.oplus.pay.config.model.response.MerchantInfo
import com.oplus.pay.marketing.model.request.CashierMarketingParam
import com.oplus.pay.marketing.model.response.CashierMarketingResponse
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.pp.sdk.model.PayParameters
import com.oplus.pay.pp.sdk.usecase.PayInfoConfigUseCase
import com.oplus.pay.pp.sdk.usecase.PreLoadUseCase
import com.oplus.pay.pp.sdk.usecase.SplashResultNotifier
import com.oplus.pay.pp.sdk.usecase.TradeTraceHelper
import com.oplus.pay.pp.sdk.usecase.DradaRelReporter
import com.oplus.pay.trade.model.request.CashierSoltaDexParam
import com.oplus.pay.trade.model.response.CashierInitConfig
import com.oplus.pay.trade.model.response.CashierInitInfo
import com.oplus.pay.trade.model.response.CashierSoltaDexResponse
import com.oplus.pay.trade.model.response.PrePayInfo

/**
 * 支付页面 ViewModel
 *
 * 承担预加载数据编排、结果通知、埋点上报等业务逻辑。
 */
class PayViewModel : ViewModel() {

    // ═════════════════════════════════════════════════════════════
    // 参数校验
    // ═════════════════════════════════════════════════════════════

    /**
     * 校验业务配置是否需要强制更新
     *
     * @param bizConfigInfo 业务配置信息
     */
    fun isBizConfigValid(bizConfigInfo: BizConfigInfo?): Boolean =
        PayInfoConfigUseCase.needSoftwareUpdate(bizConfigInfo)

    // ═════════════════════════════════════════════════════════════
    // 错误码
    // ═════════════════════════════════════════════════════════════

    /**
     * 解析支付结果错误码
     *
     * @return Pair<OutcomesCode, 消息>
     */
    fun checkOutcome(data: String?, resultCode: String?): Pair<OutcomesCode, String> =
        PreLoadUseCase.preJudgeFailedCode(data, resultCode)
            ?: Pair(OutcomesCode.CODE_5001, resultCode ?: "")

    /**
     * 处理支付结果
     *
     * @param outcomesCode 结果码
     * @param resultCode   错误信息
     */
    fun handleOutcome(extInfo: PayParameters?, outcomesCode: OutcomesCode, resultCode: String?, isCancel: Boolean = false) =
        SplashResultNotifier.notifyResult(extInfo, outcomesCode, resultCode, isCancel)

    // ═════════════════════════════════════════════════════════════
    // 埋点 - TradeTraceHelper
    // ═════════════════════════════════════════════════════════════

    /** 记录支付方式选择 */
    fun trackPayType(extInfo: PayParameters?, payType: String, screenType: String?) =
        TradeTraceHelper.uploadTradeCenterParam(extInfo, payType, PreLoadUseCase.getHostPlatform(), screenType)

    // ═════════════════════════════════════════════════════════════
    // 配置
    // ═════════════════════════════════════════════════════════════

    /** 获取协议配置 */
    fun getFunctionProtocolConfig(extInfo: PayParameters?): LiveData<Resource<FunctionProtocolConfig>> =
        PreLoadUseCase.preLoadFunctionProtocols(extInfo)

    /**
     * 获取并构建业务配置信息
     */
    fun getBizConfigInfo(owner: LifecycleOwner?, extInfo: PayParameters?, initConfig: CashierInitConfig?): BizConfigInfo? =
        PayInfoConfigUseCase.buildBizConfig(owner, extInfo, initConfig)

    /**
     * 处理商家信息
     */
    fun setMerchantInfo(extInfo: PayParameters?, merchantInfo: MerchantInfo?, initInfo: CashierInitInfo?) =
        PayInfoConfigUseCase.dealWithMerchantInfo(extInfo, merchantInfo, initInfo)

    /**
     * 处理预支付信息
     *
     * @param prePayInfo 预支付业务信息
     */
    fun notifyPayResultAndFinish(
        extInfo: PayParameters?, prePayInfo: PrePayInfo?, initInfo: CashierInitInfo?,
        notifyPayResultAndFinishFunc: () -> Unit
    ) = PayInfoConfigUseCase.dealWithPrePayInfo(extInfo, prePayInfo, initInfo, notifyPayResultAndFinishFunc)

    /**
     * 设置预支付 token
     */
    fun resetPayState(extInfo: PayParameters?, action: String?) =
        PayInfoConfigUseCase.setPrePayToken(extInfo, action)

    /**
     * 处理回调中的 token
     */
    fun processPayCallback(
        extInfo: PayParameters?, token: String?, notifyPayResultAndFinishFunc: () -> Unit
    ) = PayInfoConfigUseCase.dealWithProcessToken(extInfo, token, notifyPayResultAndFinishFunc)

    /** 记录 launch 参数 */
    fun reportAppStartTime(extInfo: PayParameters?, intent: Intent?) =
        TradeTraceHelper.uploadAppStartTime(extInfo, intent)

    /** 记录 force 参数 */
    fun reportForceUpgrade(extInfo: PayParameters?, isForce: String) =
        TradeTraceHelper.uploadForceUpgrade(extInfo, isForce)

    /**
     * 支付异常上报（统一入口）
     *
     * @param failScence 失败场景标识
     * @param failCode   失败码
     * @param isExposure 是否曝光
     */
    fun reportFailure(
        failScence: String,
        failCode: String,
        isExposure: String,
        extInfo: PayParameters?,
        responseOrderNo: String?
    ) =
        TradeTraceHelper.uploadFailTrace(failScence, failCode, isExposure, extInfo, responseOrderNo)

    /** 上报获取 process token 请求 */
    fun reportGetProcessTokenReq(extInfo: PayParameters?) =
        TradeTraceHelper.uploadGetProcessTokenReq(extInfo)

    /** 上报获取 process token 结果 */
    fun reportGetProcessTokenRes(extInfo: PayParameters?, msg: String) =
        TradeTraceHelper.uploadGetProcessTokenRes(extInfo, msg)

    /** 登录埋点 */
    fun reportLogin(extInfo: PayParameters?) =
        TradeTraceHelper.uploadLogin(extInfo)

    /** 耗时上报 */
    fun reportCost(extInfo: PayParameters?, cost: String) =
        DradaRelReporter.reportCost(extInfo, cost)

    /**
     * 支付流程 - 收银台启动页创建
     */
    fun reportSplashActivityOnCreate(buildCommonMap: Map<String, String>) =
        TradeTraceHelper.uploadSplashActivityOnCreate(buildCommonMap)

    /**
     * 支付流程 - 进入收银台开始
     */
    fun reportEnterTradeCenterStart(buildCommonMap: Map<String, String>) =
        TradeTraceHelper.uploadEnterTradeCenterStart(buildCommonMap)

    /**
     * 支付流程 - 获取业务配置结束
     */
    fun reportGetBizconfigEnd(buildCommonMap: Map<String, String>) =
        TradeTraceHelper.uploadGetBizconfigEnd(buildCommonMap)

    /**
     * 支付流程 - 获取业务配置开始
     */
    fun reportGetBizconfigStart(buildCommonMap: Map<String, String>) =
        TradeTraceHelper.uploadGetBizconfigStart(buildCommonMap)

    /**
     * 支付流程 - 获取本地 token 结束
     */
    fun reportGetLocalTokenEnd(buildCommonMap: Map<String, String>) =
        TradeTraceHelper.uploadGetLocalTokenEnd(buildCommonMap)

    /**
     * 支付流程 - 获取本地 token 开始
     */
    fun reportGetLocalTokenStart(buildCommonMap: Map<String, String>) =
        TradeTraceHelper.uploadGetLocalTokenStart(buildCommonMap)

    /**
     * 支付流程 - 获取 prepay token 结束
     */
    fun reportGetPrepayTokenEnd(buildCommonMap: Map<String, String>) =
        TradeTraceHelper.uploadGetPrepayTokenEnd(buildCommonMap)

    /**
     * 支付流程 - 获取 prepay token 开始
     */
    fun reportGetPrepayTokenStart(buildCommonMap: Map<String, String>) =
        TradeTraceHelper.uploadGetPrepayTokenStart(buildCommonMap)

    /**
     * 支付流程 - 升级检查结束
     */
    fun reportUpgradeCheckEnd(buildCommonMap: Map<String, String>) =
        TradeTraceHelper.uploadUpgradeCheckEnd(buildCommonMap)

    /**
     * 支付流程 - 进入收银台结束
     */
    fun reportEnterTradeCenterEnd(buildCommonMap: Map<String, String>) =
        TradeTraceHelper.uploadEnterTradeCenterEnd(buildCommonMap)

    // ═════════════════════════════════════════════════════════════
    // 预加载
    // ═════════════════════════════════════════════════════════════

    /** @see PreLoadUseCase.preLoadCashierInit */
    fun preloadSoltaDex(initParam: CashierSoltaDexParam, channelValue: Long) =
        PreLoadUseCase.preLoadCashierInit(initParam, channelValue)

    /** @see PreLoadUseCase.preLoadCashierMarketingInfo */
    fun preloadMarketing(marketingParam: CashierMarketingParam, channelValue: Long) =
        PreLoadUseCase.preLoadCashierMarketingInfo(marketingParam, channelValue)

    /**
     * 拼接路由参数
     */
    fun buildPostcard(
        extInfo: PayParameters?, initResponse: CashierSoltaDexResponse?,
        marketingResponse: CashierMarketingResponse?, postcard: Postcard
    ) =
        PreLoadUseCase.getPreParams(extInfo, initResponse, marketingResponse, postcard)

    // ═════════════════════════════════════════════════════════════
    // UI 辅助
    // ═════════════════════════════════════════════════════════════

    /** 获取当前设备屏幕类型 */
    fun getActivityPayType(activity: Activity?): String =
        PreLoadUseCase.getScreenType(activity)
}
