/*
 * Drives a QR payment screen from an activity's lifecycle. On create it registers a result
 * receiver through the view model, wires the retry and result observers, then runs doQRPay.
 * doQRPay either renders cached channel data into the QR view or queries pay status and reacts to
 * success, error or loading codes. The activity is held only through a SoftReference, so each step
 * rechecks it and does nothing once it is cleared. Error branches report trace events, cancel the
 * channel pay and may end the screen through closePay.
 */
package com.oplus.pay.channel.cn.ali.observer

import android.content.BroadcastReceiver
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.log.logEvent
import app.widget.ErrorMessageHelper
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.cn.viewmodel.AliQRPayViewModel
import com.oplus.pay.channel.provider.IQRView
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.OrderInfo
import payment.PayErrorCodes
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.subscription.ResultCallback
import pay.trace.DradaRelReporter
import json.GsonHolder
import qrcode.PayResultData
import java.lang.ref.SoftReference

/**
 * useCache decides whether doQRPay may reuse viewModel.orderResponse instead of querying the pay
 * status again.
 */
class AliQRPayObserver(
  private val activityRef: SoftReference<FragmentActivity>,
  private val viewModel: AliQRPayViewModel,
  private val useCache: Boolean
) : DefaultLifecycleObserver {

  /**
   * Main-looper handler, created lazily. Only onDestroy uses it, to drop pending callbacks. The
   * delayed QR updates in this class are posted to the window's decor view, not to this handler.
   */
  private val handlerLazy: Lazy<Handler> = lazy {
    Handler(Looper.getMainLooper())
  }

  /**
   * The same receiver instance must be passed to both register and unregister, so it is built once
   * here and shared by onCreate and onDestroy.
   */
  private val outComesReceiverLazy: Lazy<PayResultBroadCast> = lazy(LazyThreadSafetyMode.NONE) {
    PayResultBroadCast(activityRef, viewModel)
  }

  /**
   * Looked up once from ChannelManager. It may be null, and then every qrView?. call in this class
   * is skipped.
   */
  private val qrViewLazy: Lazy<IQRView?> = lazy {
    ChannelManager.getQRView(activityRef)
  }

  private val qrView: IQRView?
    get() = qrViewLazy.value

  private val handler: Handler
    get() = handlerLazy.value

  private val outComesReceiver: BroadcastReceiver
    get() = outComesReceiverLazy.value

  /**
   * Each call on the query path observes a fresh LiveData from queryPayStatus, so a retry adds
   * another observer tied to owner.
   */
  private fun doQRPay(activity: FragmentActivity, owner: LifecycleOwner, orderInfo: OrderInfo) {
    // For example, useCache true with channelData "abc" takes the cache path, while null or empty
    // channelData falls through to a new query.
    if (useCache && viewModel.orderResponse?.channelData.isNullOrEmpty().not()) {
      PayLogUtil.logInfo("view show by QR PAY cache")
      showQRInfoByCache(orderInfo)
    } else {
      val payStatusResult = viewModel.queryPayStatus(activity, orderInfo)
      payStatusResult.observe(owner) {
        when (it?.status) {
          // On success the loading state is hidden, the returned order id (if any) is passed to
          // replenishPayOrder, and the QR is rendered from viewModel.orderResponse.
          Status.SUCCESS -> {
            PayLogUtil.logInfoWithTag(TAG, "orderPay SUCCESS finish")
            this.hideQRView()
            it.data?.let { orderId ->
              viewModel.replenishPayOrder(activity, orderId, orderInfo)
            }
            this.showQRInfoByCache(orderInfo)
          }
          // Errors are handled in a fixed order: startQrPay handling, then auth codes, then
          // checkOrderStatus, and finally an error QR. Each of the first three returns early.
          Status.ERROR -> {
            PayLogUtil.logErrorWithTag(TAG, "doQRPay#  code:${it.code} msg:${it.message}")
            this.hideQRView()
            // Clearing the cached response means a later doQRPay with useCache falls through to a
            // fresh query instead of showing stale channel data.
            viewModel.orderResponse = null
            viewModel.payChecked.value = false
            val tracReporter = DradaRelReporter
            val errorEvens =  tracReporter.buildTraceMap(
              order = orderInfo.bizExt.partnerOrder,
              prePayToken = orderInfo.bizExt.prePayToken ?: "",
              processToken = orderInfo.bizExt.processToken,
              payType = tracReporter.buildProviderPathFromOrder(orderInfo),
              bizNode = BizNode.CHANNEL_ROUTING.value,
              payBizScene = PayBizScene.NORMAL_PAY.value,
              bizResult = BizResult.ERROR.value,
              bizCode = ChannelRoutingStatusCodes.CODE_03_000_0017.statusCode,
              bizErrorMsg = it.code + "--" + it.message,
              outputResult = GsonHolder.toJson(mutableMapOf("response" to GsonHolder.toJson(it)))
            )
            PayLogUtil.logEvent(TAG, errorEvens)
            tracReporter.reportChannelRoutingEnd(errorEvens)
            // The fifth argument is "1" when the order has a non-empty token, else "0". When
            // startQrPay returns true, the channel state is recorded as not paid and the activity
            // stays open.
            if (viewModel.startQrPay(activity, it.code, it.message, orderInfo, if (!orderInfo.token.isNullOrEmpty()) "1" else "0",true)) {
              this.closePay(false)
              viewModel.cancelChannelPay(activity, viewModel.orderInfo, true)
              return@observe
            }
            // A null code is checked as an empty string. For auth codes the pay flow is handed to
            // an external scene, and its callback decides whether to retry.
            if (PayErrorCodes.isAuthCode(it.code ?: "")) {
              viewModel.startPayWithParams(it.data.toString(), it.code ?: "", it.message ?: "", viewModel.orderInfo?.bizExt?.partnerCode ?: "", viewModel.orderInfo?.bizExt?.partnerOrder ?: "", viewModel.orderInfo?.bizExt?.processToken ?: "")
              AssetsHelper.openScene("pay", activity, viewModel.orderInfo?.appPackage,
                object : ResultCallback {
                  override fun onResult(
                    status: String,
                    msg: String,
                    content: String,
                    authResult: String?
                  ) {
                    // The token is submitted whatever the outcome. Non-empty content becomes
                    // viewModel.orderInfo's ticketNo, and doQRPay reruns with that object rather
                    // than the original orderInfo parameter.
                    viewModel.submitPayToken(content, status, msg, viewModel.orderInfo?.bizExt?.processToken ?: "")
                    if (!TextUtils.isEmpty(content)) {
                      viewModel.orderInfo?.let { info ->
                        info.ticketNo = content
                        doQRPay(activity, owner, info)
                      }
                    } else {
                      // Empty content is treated as a failed confirmation: a CHANNEL_CONFIRMATION
                      // error is reported, the channel pay is cancelled and the activity is
                      // finished.
                      val dradaRelReporter = DradaRelReporter
                      val buildErrorEvents =
                        dradaRelReporter.buildTraceMap(
                          order = orderInfo?.bizExt?.partnerOrder ?: "",
                          prePayToken = orderInfo?.bizExt?.prePayToken ?: "",
                          processToken = orderInfo?.bizExt?.processToken ?: "",
                          payType = dradaRelReporter.buildProviderPathFromOrder(orderInfo),
                          bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                          payBizScene = dradaRelReporter.toPayBizScene(orderInfo.bizExt.contractType),
                          bizResult = BizResult.ERROR.value,
                          bizCode = ChannelResultStatusCodes.CODE_04_000_0008.statusCode,
                          bizErrorMsg = "$status--$msg"
                        )
                      PayLogUtil.logEvent(TAG, buildErrorEvents)
                      dradaRelReporter.reportChannelPayEnd(buildErrorEvents)
                      viewModel.cancelChannelPay(activity, viewModel.orderInfo, true)
                      closePay(true)
                    }
                  }
                })
              return@observe
            }


            // Order states accepted by checkOrderStatus show a toast built from PayErrorCodes and
            // finish the activity.
            if (viewModel.checkOrderStatus(it.code)) {
              ErrorMessageHelper.showErrorToast(it.code, it.message, PayErrorCodes.getCodes())
              viewModel.cancelChannelPay(activity, viewModel.orderInfo, true)
              closePay(true)
              return@observe
            }
            // Remaining errors keep the screen open. The QR view is shown, and 150 ms later it
            // gets an error resource that still carries the display name, user, product, amount
            // and channel token.
            viewModel.cancelChannelPay(activity, viewModel.orderInfo, true)
            qrView?.showQrPayment(activity, SoftReference({
              activity.window.decorView.postDelayed({
                qrView?.updateQrCode(
                  Resource.errorWithCode(
                    it.code.toString(),
                    it.message ?: "",
                    PayResultData(
                      AppContext.getAppContext().getString(R.string.opay_trade_center_alipay),
                      orderInfo.bizExt.userName,
                      orderInfo.productName ?: "",
                      orderInfo.bizExt.actualAmount ?: "",
                      channelToken = viewModel.channelToken,
                      amountSeries = orderInfo.payType
                    )
                  )
                )
              },150)
            }), AliQRPayActionHandler(activityRef, viewModel))
          }
          // Loading results are only logged unless canPay accepts the code. In that case a
          // FREE_PWD_PAY routing error is reported and the activity is finished as paid.
          Status.LOADING -> {
            PayLogUtil.logInfoWithTag(TAG, "code:${it.code}")
            if (viewModel.canPay(it.code)) {
              val dradaRelReporter = DradaRelReporter
              val buildErrorEvents =
                dradaRelReporter.buildTraceMap(
                  order = orderInfo.bizExt.partnerOrder,
                  prePayToken = orderInfo.bizExt.prePayToken ?: "",
                  processToken = orderInfo.bizExt.processToken,
                  payType = dradaRelReporter.buildProviderPathFromOrder(orderInfo),
                  bizNode = BizNode.CHANNEL_ROUTING.value,
                  payBizScene = PayBizScene.FREE_PWD_PAY.value,
                  bizResult = BizResult.ERROR.value,
                  bizCode = ChannelRoutingStatusCodes.CODE_03_000_0018.statusCode,
                  bizErrorMsg = it.code + "--" + it.message,
                  outputResult = GsonHolder.toJson(mutableMapOf("partnerCode" to orderInfo.bizExt.partnerCode))
                )
              PayLogUtil.logEvent(TAG, buildErrorEvents)
              dradaRelReporter.reportChannelRoutingEnd(buildErrorEvents)
              viewModel.cancelChannelPay(activity, viewModel.orderInfo, true)
              closePay(true)
            }
          }
          else -> {}
        }
      }
    }
  }

  /**
   * Puts the QR view into its loading state, used before a retry reruns the payment.
   */
  private fun clearQRView() {
    qrView?.showLoading()
  }

  /**
   * openChannelParams serialises to null when absent. Only isPaid true finishes the activity;
   * false only updates the channel state.
   */
  private fun closePay(isPaid: Boolean) {
    viewModel.updateChannelState(viewModel.openChannelParams?.toJson(), isPaid)
    if (isPaid) {
      activityRef.get()?.finish()
    }
  }

  /**
   * Needs both viewModel.orderInfo and a live activity. If either is missing, nothing happens.
   */
  private fun resumeQRPay(owner: LifecycleOwner) {
    viewModel.orderInfo?.let { orderInfo ->
      activityRef.get()?.let { activity ->
        doQRPay(activity, owner, orderInfo)
      }
    }
  }

  /**
   * Builds a success resource from viewModel.orderResponse. If that response is null, the channel
   * data and expiry fields are passed as null. The update is posted 150 ms after showQrPayment is
   * called.
   */
  private fun showQRInfoByCache(orderInfo: OrderInfo) {
    activityRef.get()?.let { activity ->
      qrView?.showQrPayment(activity, SoftReference({
        activity.window.decorView.postDelayed({
          qrView?.updateQrCode(
            Resource.success(
              PayResultData(
                AppContext.getAppContext().getString(R.string.opay_trade_center_alipay),
                orderInfo.bizExt.userName,
                orderInfo.productName ?: "",
                orderInfo.bizExt.actualAmount ?: "",
                viewModel.orderResponse?.channelData,
                viewModel.orderResponse?.payOrderExpireTime,
                orderInfo.bizExt.partnerOrder,
                orderInfo.bizExt.imgPathDefault,
                orderInfo.bizExt.imgPathDark,
                viewModel.channelToken,
                orderInfo.payType
              )
            )
          )
        },150)
      }), AliQRPayActionHandler(activityRef, viewModel))
    }
  }

  private fun hideQRView() {
    qrView?.hideLoading()
  }

  private fun initObservers(owner: LifecycleOwner) {
    // A true value is treated as a retry request.
    viewModel.paySuccess.observe(owner) { isTryAgain ->
      PayLogUtil.logInfoWithTag(TAG, "onTryAgain:$isTryAgain")
      if (isTryAgain == true) {
        // Resetting to null stops the same true value from triggering another retry when it is
        // delivered again.
        viewModel.paySuccess.value = null
        clearQRView()
        // Restart the QR payment once the loading state has been shown
        activityRef.get()?.window?.decorView?.postDelayed({
          resumeQRPay(owner)
        }, 100)
      }
    }
    viewModel.payResult.observe(owner) {
      // Only a result whose data is true updates the QR view. It gets an error built from the
      // result's code and message.
      if (it != null && it.data == true) {
        qrView?.updateQrCode(Resource.errorWithCode(it.code.toString(), it.message.toString()))
      }
    }
  }

  /**
   * The receiver is registered and observers are attached before the first payment attempt, so
   * results arriving during that attempt have listeners.
   */
  override fun onCreate(owner: LifecycleOwner) {
    super.onCreate(owner)
    activityRef.get()?.let { activity ->
      viewModel.registerOutcomesReceiver(activity, outComesReceiver)
    }
    initObservers(owner)
    resumeQRPay((owner))
  }

  /**
   * Removes any pending handler work and unregisters the same receiver instance that onCreate
   * registered, if the activity is still reachable.
   */
  override fun onDestroy(owner: LifecycleOwner) {
    super.onDestroy(owner)
    handler.removeCallbacksAndMessages(null)
    activityRef.get()?.let {
      viewModel.unregisterOutcomesReceiver(it, outComesReceiver)
    }
  }

  companion object {
    private const val TAG = "AliQRPayObserver"
  }
}
