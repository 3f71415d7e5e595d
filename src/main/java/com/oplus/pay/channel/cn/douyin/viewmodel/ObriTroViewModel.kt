/*
 * Holds the screen state for the ObriTro payment channel. It gives the view LiveData flags, keeps
 * a polling schedule read from the client query config, and passes reporting, receiver
 * registration and payment launch calls on to ObriTroUsecase. The three query methods wrap
 * use-case LiveData in a MediatorLiveData that turns a raw status field into a plain success or
 * error Resource. Callers that poll should check hasNextInterval before each nextInterval call.
 * isWaitingResult combines the configured confirm-window switch with the handled flag set through
 * setHandled.
 */
package com.oplus.pay.channel.cn.douyin.viewmodel

import android.app.Activity
import android.content.BroadcastReceiver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.channel.cn.douyin.usecase.ObriTroUsecase
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.response.ClientQueryConfig

/**
 * 抖音支付 ViewModel
 */
class ObriTroViewModel : ViewModel() {
    /**
     * This field and the four below start as null or false. The getters further down hand them out
     * as MutableLiveData, so the view can both observe and set these same instances.
     */
    private val payStatus = MutableLiveData<String?>(null)

    /**
     * Starts false. Once setHandled(true) is called, isWaitingResult returns false whatever the
     * confirm-window switch says.
     */
    private var handled: Boolean = false

    private val prePayStatus = MutableLiveData<String?>(null)

    private val loading = MutableLiveData(false)

    private val enabled = MutableLiveData(false)

    private val message = MutableLiveData<String?>(null)
    // 客户端轮询配置
    private val queryConfig: ClientQueryConfig = ConfigHelper.getClientQueryConfig("obritro")
        ?: ClientQueryConfig(BizResultType.N.value, listOf(1000L, 3000L))
    // 确认窗口开关
    private val confirmWindowSwitch: String = queryConfig.userConfirmWindowSwitch
        ?: BizResultType.N.value
    // 间隔时间
    private val intervalTimes: List<Long> = queryConfig.intervalTime
        ?: listOf(1000L, 3000L)
    /**
     * -1 marks an empty schedule, so hasNextInterval is false from the start. Otherwise it indexes
     * the next delay to hand out.
     */
    private var pollIndex: Int = if (intervalTimes.isEmpty()) -1 else 0

    fun setHandled(newHandled: Boolean) {
        handled = newHandled
    }

    /**
     * With the default list [1000, 3000]: index 0 gives true, and nextInterval returns 1000 and
     * moves to 1. That is true again, and it returns 3000 and moves to 2. Since 2 is not below
     * size 2, this then returns false.
     */
    fun hasNextInterval(): Boolean {
        return pollIndex == 0 || pollIndex > 0 && pollIndex < intervalTimes.size
    }

    fun isChannelAvailable(params: OpenChannelParams?): Boolean {
        return ObriTroUsecase.isSignAndPayTrans(params)
    }

    /**
     * True only when the switch equals BizResultType.Y's value and the result has not been marked
     * handled.
     */
    fun isWaitingResult(): Boolean {
        return BizResultType.Y.value == confirmWindowSwitch && !handled
    }

    /**
     * Returns the current delay, then advances the index. Called without a prior true
     * hasNextInterval, it throws IndexOutOfBoundsException when the index is -1 or past the end.
     */
    fun nextInterval(): Long {
        return intervalTimes[pollIndex++]
    }

    fun launchPay(activity: FragmentActivity?, url: String? = null, aliPay: Boolean = false) {
        ObriTroUsecase.notifyPayResult(activity, url, aliPay)
    }

    /**
     * Like the wrappers around it, this adds no logic. It hands its arguments to a use-case method
     * whose name differs from the wrapper's, so check the target before changing behaviour.
     */
    fun notifyCashier(params: OpenChannelParams?, channelId: String?) {
        ObriTroUsecase.reportPayRequest(params, channelId)
    }

    fun bindChannel(params: OpenChannelParams?, channelId: String?) {
        ObriTroUsecase.reportPayDetail(params, channelId)
    }

    fun requestSign(params: OpenChannelParams?, reqScene: String) {
        ObriTroUsecase.reportRequestScene(params, reqScene)
    }

    fun reportDuration(params: OpenChannelParams?, reqScene: String, result: String, duration: Long) {
        ObriTroUsecase.reportSceneResult(params, reqScene, result, duration)
    }

    fun getSignStatusLive() = loading

    fun getEnabledLive() = enabled

    fun getMessageLive() = message

    fun getPayStatusLive() = payStatus

    fun getPrePayStatusLive() = prePayStatus

    /**
     * The mediator only receives source updates while it has an active observer. LOADING updates
     * are skipped, so callers see nothing until a final result arrives.
     */
    fun querySignResult(url: String?): LiveData<Resource<String>> {
        val ret = MediatorLiveData<Resource<String>>()
        val source = ObriTroUsecase.querySignOutcomes(url)
        ret.addSource(source) {
            when (it.status) {
                Status.LOADING -> {
                }
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "signStatus:${it.data?.signStatus}")
                    // 判断签约状态是否为 OK
                    ret.value = if (it.data?.signStatus == "OK")
                        // Any other value, including a null body, becomes an error with an empty
                        // code.
                        Resource.success() else Resource.errorWithCode("", "sign status not ok")
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "signStatus#ERROR:${it.message} ${it.code}")
                    // The code and message are turned into strings before being passed on, so the
                    // caller always gets both fields.
                    ret.value = Resource.errorWithCode(it.code.toString(), it.message.toString())
                }
            }
        }
        return ret
    }

    fun queryPayResult(url: String?): LiveData<Resource<String>> {
        val ret = MediatorLiveData<Resource<String>>()
        val source = ObriTroUsecase.queryOutcomes(url)
        ret.addSource(source) {
            when (it.status) {
                Status.LOADING -> {
                }
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "orderStatus:${it.data?.orderStatus}")
                    // 判断订单支付状态是否为支付成功
                    ret.value = if (it.data?.orderStatus == "OK")
                        Resource.success() else Resource.errorWithCode("", "order status not ok")
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "orderStatus#ERROR:${it.message} ${it.code}")
                    ret.value = Resource.errorWithCode(it.code.toString(), it.message.toString())
                }
            }
        }
        return ret
    }

    fun queryPrePayResult(url: String?): LiveData<Resource<String>> {
        val ret = MediatorLiveData<Resource<String>>()
        val source = ObriTroUsecase.queryPrePayOutcomes(url)
        ret.addSource(source) {
            when (it.status) {
                Status.LOADING -> {
                }
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "orderStatus:${it.data?.status}")
                    // 判断订单状态或商品签约状态是否为 OK
                    ret.value = if (it.data?.status == "OK" || it.data?.goodsDetail?.goodsSignStatus == "OK")
                        Resource.success() else Resource.errorWithCode("", "order status not ok")
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "orderStatus#ERROR:${it.message} ${it.code}")
                    ret.value = Resource.errorWithCode(it.code.toString(), it.message.toString())
                }
            }
        }
        return ret
    }

    /**
     * Only forwards a report; pollIndex is not reset, so the schedule keeps its position.
     */
    fun stopPolling(params: OpenChannelParams?) {
        ObriTroUsecase.reportPayRequestId(params)
    }

    fun reportPayResult(params: OpenChannelParams?, result: String, msg: String) {
        ObriTroUsecase.reportPayResult(params, result, msg)
    }

    fun startCashier(params: OpenChannelParams?) {
        ObriTroUsecase.reportPaymentInfo(params)
    }

    fun registerCreateDoneReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        ObriTroUsecase.registerCreateDoneReceiver(activity, outComesReceiver)
    }

    /**
     * Takes the same activity and receiver pair that cancelOutcomesReceiver passes to the
     * unregister call, so callers must keep the instance they registered.
     */
    fun registerOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        ObriTroUsecase.registerOutcomesReceiver(activity, outComesReceiver)
    }

    fun cancelOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        ObriTroUsecase.unregisterOutcomesReceiver(activity, outComesReceiver)
    }

    fun reportButtonClick(params: OpenChannelParams?, btnId: String) {
        ObriTroUsecase.reportButtonClick(params, btnId)
    }

    /**
     * Passes the pay info map and callback unchanged to payWithDouYin, which decides when the
     * callback runs.
     */
    fun launchPayWithCallback(
        activity: Activity,
        payInfoMap: Map<String, String>,
        douYinResultCallback: (Map<String, String>) -> Unit
    ) {
        ObriTroUsecase.payWithDouYin(activity, payInfoMap, douYinResultCallback)
    }

    private companion object {
        private const val TAG = "ObriTroViewModel"
    }
}
