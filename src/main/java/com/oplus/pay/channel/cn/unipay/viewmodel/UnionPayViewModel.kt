/*
 * Backs the UnionPay channel screen: it holds the screen's UI state as LiveData, turns the outcome
 * queries of ChannelUseCase into one success or error Resource, and passes download, launch,
 * install-check and trace calls through to ChannelUseCase and DownloadUseCase. The poll schedule
 * and the confirm-window switch are read once, when the ViewModel is built, from the "unionpay"
 * client query config, with built-in defaults. Callers walk the schedule by calling
 * hasNextInterval before each nextIntervalTime, since both share intervalIndex.
 * unregisterInterceptor only acts on the DownloadApi that an earlier startDownload stored.
 */
package com.oplus.pay.channel.cn.unipay.viewmodel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cdo.oaps.api.download.DownloadApi
import com.cdo.oaps.api.download.IDownloadIntercepter
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.device.FeatureSwitchHelper
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.channel.cn.unipay.usecase.ChannelUseCase
import com.oplus.pay.channel.cn.unipay.usecase.DownloadUseCase
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.response.ClientQueryConfig
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.outcomes.model.OutcomesResponse
import com.oplus.pay.outcomes.model.OutcomesSignResponse

class UnionPayViewModel : ViewModel() {

    /**
     * When true, isConfirmWindowRequired returns false whatever the config switch says.
     */
    var suppressConfirm: Boolean = false
    val loading: MutableLiveData<Boolean> = MutableLiveData(false)

    val payProcessing = MutableLiveData<Boolean>(false)
    val checkResult = MutableLiveData<Boolean>(null)
    val payStatus = MutableLiveData<String?>(null)
    val signResult = MutableLiveData<Boolean?>(null)
    // 下载任务
    val downloadApi = MutableLiveData<DownloadApi?>(null)
    /**
     * Starts as false and changes only through startCheckInstallResult.
     */
    val available = MutableLiveData<Boolean?>(false)
    // 展开器判断
    private val foldLazy = lazy(LazyThreadSafetyMode.NONE) {
        // Worked out on the first isFold call and cached after that; LazyThreadSafetyMode.NONE
        // adds no locking around that first call.
        DeviceInfoHelper.isFoldDevice(
            AppContext.getAppContext()
        )
    }
    val confirmWindow = MutableLiveData<Boolean>(null)

    /**
     * The config is fetched at construction; if there is none, the switch defaults to N and the
     * poll delays to 1000 and 3000 ms.
     */
    private val queryConfig = ConfigHelper.getClientQueryConfig(
        "unionpay"
    ) ?: ClientQueryConfig(
        BizResultType.N.value, listOf<Long>(1000, 3000)
    )
    /**
     * A config object may still carry null fields, so each field falls back again on its own.
     */
    private val confirmSwitch = queryConfig.userConfirmWindowSwitch ?: BizResultType.N.value
    private val intervalTimes = queryConfig.intervalTime ?: listOf<Long>(1_000, 3_000)
    /**
     * With an empty schedule the index starts at -1, so hasNextInterval is false from the start.
     * With [1000, 3000]: the index is 0, so next returns 1000 and the index becomes 1; then next
     * returns 3000 and the index becomes 2, and hasNextInterval turns false.
     */
    private var intervalIndex = when {
        intervalTimes.isEmpty() -> -1
        else -> 0
    }

    /**
     * 查询预支付结果
     */
    fun queryPrePayResult(tokenNo: String?): LiveData<Resource<String>> {
        // The mediator emits only for ERROR and SUCCESS and ignores every other status, so
        // observers see just the final outcome.
        val payResult = MediatorLiveData<Resource<String>>()
        val data = ChannelUseCase.getPrePayOutcomes(tokenNo)
        payResult.addSource(data) { resource: Resource<OutcomesPrePayResponse> ->
            when (resource.status) {
                // 请求失败
                Status.ERROR -> {
                    // The code and message are put into string templates, so a null one arrives as
                    // the text "null".
                    PayLogUtil.logInfoWithTag("UnionPayViewModel", "orderStatus#ERROR:${resource.message} ${resource.code}")
                    payResult.value = Resource.errorWithCode(
                        "${resource.code}", "${resource.message}"
                    )
                }
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("UnionPayViewModel", "orderStatus:${resource.data?.status}")
                    // A pre-pay token counts as done when either the order status or the goods
                    // sign status is "OK".
                    if (
                        resource.data?.status == "OK"
                        || resource.data?.goodsDetail?.goodsSignStatus == "OK"
                    ) {
                        payResult.value = Resource.success()
                    } else {
                        // The empty code marks a finished query with a status that is not OK,
                        // unlike a failed request, which keeps its own code.
                        payResult.value = Resource.errorWithCode("", "order status not ok")
                    }
                }
                else -> {
                }
            }
        }
        return payResult

    }

    fun isFold(): Boolean {
        return foldLazy.value
    }

    /**
     * 获取支付结果状态
     * @param orderNo 订单号
     * @return 支付结果
     */
    fun queryPayResult(orderNo: String?): LiveData<Resource<String>> {
        // Works the same way as queryPrePayResult but checks only orderStatus for the order
        // number.
        val payResult = MediatorLiveData<Resource<String>>()
        val data = ChannelUseCase.getOutcomes(orderNo)
        payResult.addSource(data) { resource: Resource<OutcomesResponse> ->
            when (resource.status) {
                // 请求失败
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag("UnionPayViewModel", "orderStatus#ERROR:${resource.message} ${resource.code}")
                    payResult.value = Resource.errorWithCode(
                        "${resource.code}", "${resource.message}"
                    )
                }
                Status.SUCCESS -> {
                    // A null data or orderStatus does not equal "OK", so it falls into the error
                    // branch.
                    PayLogUtil.logInfoWithTag("UnionPayViewModel", "orderStatus:${resource.data?.orderStatus}")
                    if (
                        resource.data?.orderStatus == "OK"
                    ) {
                        payResult.value = Resource.success()
                    } else {
                        payResult.value = Resource.errorWithCode("", "order status not ok")
                    }
                }
                else -> {
                }
            }
        }
        return payResult
    }

    /**
     * 查询签约结果
     */
    fun querySignResult(signAgreementId: String?): LiveData<Resource<String>> {
        // Emits success only when the agreement's signStatus is "OK"; a failed request keeps its
        // code and message, and any other status gets an empty code.
        val signResultLiveData = MediatorLiveData<Resource<String>>()
        val data = ChannelUseCase.getSignOutcomes(signAgreementId)
        signResultLiveData.addSource(data) { resource: Resource<OutcomesSignResponse> ->
            when (resource.status) {
                // 请求失败
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag("UnionPayViewModel", "signStatus#ERROR:${resource.message} ${resource.code}")
                    signResultLiveData.value =
                        Resource.errorWithCode("${resource.code}", "${resource.message}")
                }
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("UnionPayViewModel", "signStatus:${resource.data?.signStatus}")
                    if (resource.data?.signStatus == "OK") {
                        signResultLiveData.value = Resource.success()
                    } else {
                        signResultLiveData.value = Resource.errorWithCode("", "sign status not ok")
                    }
                }
                else -> {
                }
            }
        }
        return signResultLiveData
    }

    /**
     * 获取下载
     */
    fun startDownload(
        context: Context, packageName: String,
        interceptor: IDownloadIntercepter,
        showInstallLoadingTips: () -> Unit,
        showAuthorDialog: () -> Unit
    ) {
        val api =
            DownloadUseCase.initDownload(context, packageName, interceptor, showInstallLoadingTips, showAuthorDialog)
        // A null result leaves the earlier downloadApi value in place.
        if (api != null) {
            downloadApi.value = api
        }
    }

    /**
     * 启动银联
     */
    fun launchUnionPay(activity: Activity, tn: String, pluginId: String?) {
        ChannelUseCase.startUnionPay(activity, tn, pluginId)
    }

    /**
     * 注销
     */
    fun unregisterInterceptor(intercepter: IDownloadIntercepter?) {
        if (intercepter != null) {
            // This is logged at error level even though it is a normal unregister.
            PayLogUtil.logErrorWithTag("UnionPayViewModel", "unRegister")
            // Does nothing when no download API has been stored yet.
            downloadApi.value?.unRegister(intercepter)
        }
    }

    /**
     * 上报银联结果
     */
    fun reportResult(openChannelParams: OpenChannelParams?, result: String, msg: String) {
        ChannelUseCase.uploadResultTrace(openChannelParams, result, msg)
    }

    /**
     * 上报失败信息
     */
    fun reportMessage(openChannelParams: OpenChannelParams?, result: String, msg: String) {
        ChannelUseCase.uploadFailTrace(openChannelParams, result, msg)
    }

    /**
     * 上报拉起动作信息
     */
    fun startPay(openChannelParams: OpenChannelParams?) {
        ChannelUseCase.uploadDradaRel(openChannelParams)
    }

    /**
     * 折叠屏且当前显示状态为 "0"
     */
    fun isDisplayZero(): Boolean {
        // True only on a fold device where the fold_remap_display_disabled system feature is
        // absent and the display state reads "0".
        return isFold() && !FeatureSwitchHelper.hasSystemFeature("oplus.software.fold_remap_display_disabled") &&
            DeviceInfoHelper.getDisplayState(
                AppContext.getAppContext()
            ) == "0"
    }

    /**
     * 判断是否安装
     */
    fun isAppInstalled(context: Context, pkgName: String): Boolean {
        return ChannelUseCase.isInstalled(context, pkgName)
    }

    /**
     * 埋点：按钮点击
     */
    fun reportButtonClick(openChannelParams: OpenChannelParams?, btnId: String) {
        ChannelUseCase.uploadClickTrace(openChannelParams, btnId)
    }

    /**
     * 上报渠道结束
     */
    fun finishChannel(openChannelParams: OpenChannelParams?) {
        ChannelUseCase.uploadTokenTrace(openChannelParams)
    }

    /** Checks once whether the downloaded app is installed now; [available] tells. */
    fun startCheckInstallResult(pkgName: String) {
        // Checks one time, synchronously; to poll, the caller calls this again, for example with
        // the delays from nextIntervalTime.
        available.value = isAppInstalled(AppContext.getAppContext(), pkgName)
    }

    /** How long to wait for the install check: the first query interval. */
    fun getTimeOut(): Long = intervalTimes.firstOrNull() ?: 0L

    /**
     * 是否由下一个时间次数
     */
    fun hasNextInterval(): Boolean = intervalIndex == 0 || (
        intervalIndex > 0 && intervalIndex < intervalTimes.size
        )

    /**
     * 签约请求
     */
    fun isPayAvailable(openChannelParams: OpenChannelParams?): Boolean {
        // The result is whatever ChannelUseCase.isSignRequest reports for these params.
        return ChannelUseCase.isSignRequest(openChannelParams)
    }

    /**
     * 是否需要确认窗口
     */
    fun isConfirmWindowRequired(): Boolean {
        // The confirm window is needed only when the config switch equals Y and suppressConfirm is
        // false.
        return BizResultType.Y.value == confirmSwitch && !suppressConfirm
    }

    /**
     * 下一个查询周期
     */
    fun nextIntervalTime(): Long {
        // Post-increment returns the current delay and then moves the index on. Call it only while
        // hasNextInterval is true, or the index runs past the list.
        return intervalTimes[intervalIndex++]
    }

    /**
     * 渠道开始
     */
    fun startChannel(result: String? = null, durationTrace: Boolean = false) {
        // Both arguments are passed straight to ChannelUseCase.notifyPayResult; result defaults to
        // null and durationTrace to false.
        ChannelUseCase.notifyPayResult(result, durationTrace)
    }

    /**
     * 上报支付状态
     */
    fun reportPayState(openChannelParams: OpenChannelParams?, stateCode: String?) {
        // Sends the state code to ChannelUseCase.uploadCountryTrace with the channel params.
        ChannelUseCase.uploadCountryTrace(openChannelParams, stateCode)
    }

    /**
     * 上报场景
     */
    fun reportScene(task: OpenChannelParams?, reqScene: String) {
        ChannelUseCase.uploadSceneTrace(task, reqScene)
    }

    /**
     * 上报时长
     */
    fun reportDuration(
        task: OpenChannelParams?,
        reqScene: String,
        result: String,
        duration: Long
    ) {
        // The duration is passed on unchanged; its unit is whatever the caller measured.
        ChannelUseCase.uploadResultTimeTrace(task, reqScene, result, duration)
    }
}
