/*
 * Implements a retry policy that reacts to tag changes by scheduling a periodic background task on
 * a single-thread scheduler. Each tick checks network connectivity through DeviceInfo. When the
 * device is online and retries remain, the tick spends one retry, asks TangramConfigCtrl to check
 * for an update, and cancels the task. When no retries are left, a tag change refills the budget
 * and reports an event instead. init must run before any tag change, because deviceInfo, params
 * and context are read with !!.
 */
package app.retry

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.device.DeviceInfo
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class CustomRetryPolicy(maxRetry: Int, intervalSeconds: Long) : RetryPolicy {

  private val scheduleService = Executors.newScheduledThreadPool(1)
  private var remainingRetry: Int
  private var retryFuture: ScheduledFuture<*>? = null
  private var currentTag = ""
  /**
   * A non-positive count becomes 1, so maxRetry 0 still allows one retry per round.
   */
  private var maxRetry = if (maxRetry > 0) maxRetry else 1
  /**
   * A non-positive interval falls back to 30 seconds, so getIntervalMillis then returns 30000.
   */
  private var intervalSeconds = if (intervalSeconds > 0) intervalSeconds else 30L
  private var netConnected = false
  private val offlineMessage = "网络处于关闭状态...." +
      "重试失败"
  private val onlineMessage = "网络处于连接状态...." +
      "重试失败"
  private var context: Context? = null
  private var configCtrl: TangramConfigCtrl? = null
  private var deviceInfo: DeviceInfo? = null
  private var params: MutableMap<String, String?>? = null

  init {
    remainingRetry = this.maxRetry
  }

  private fun cancelRetryTask() {
    if (retryFuture != null) {
      configCtrl?.logger?.let {
        it.log("CustomPolicyTAG", "custom retry policy cancel Task")
      }
      //移除前一个并停止
      val isCancel = retryFuture?.cancel(true)
      // retryFuture is cleared only when cancel succeeds; a future that has already completed
      // stays referenced.
      if (isCancel == true) {
        retryFuture = null
      }
    }
  }

  private fun reportState() {
    configCtrl?.reportEvent(
      context!!, "10010", "10013",
      buildReportParams(
        if (netConnected) -10 else -9,
        "false",
        if (netConnected) onlineMessage else offlineMessage
      )
    )
  }

  private fun scheduleRetryTask(): ScheduledFuture<*> {
    // The first run comes one full interval after scheduling. The body takes the same lock as the
    // @Synchronized methods, so a tick never interleaves with onTagChanged or reset.
    return scheduleService.scheduleAtFixedRate({
      if (scheduleService.isShutdown) {
        return@scheduleAtFixedRate
      }
      synchronized(this@CustomRetryPolicy) {
      netConnected = deviceInfo!!.isNetworkConnected()
      if (Thread.currentThread().isInterrupted) {
        configCtrl?.logger?.let {
          it.log("CustomPolicyTAG", "custom retry policy exception")
        }
      } else if (netConnected && remainingRetry > 0) {
        performRetry()
      } else {
        // When the device is offline or the budget is used up, the budget refills to maxRetry and
        // the task keeps ticking.
        remainingRetry = maxRetry
      }
      }
    }, intervalSeconds, intervalSeconds, TimeUnit.SECONDS)
  }

  private fun scheduleRetry() {
    // With no retries left, a tag change schedules nothing; it refills the budget and reports step
    // -10 when connected, -9 otherwise.
    if (remainingRetry > 0) {
      //判断是否有前一个重试任务并取消
      if (retryFuture != null) {
        cancelRetryTask()
      }
      retryFuture = scheduleRetryTask()

    } else {
      //重置状态
      remainingRetry = maxRetry
      //上报
      reportState()
    }
  }

  private fun performRetry() {
    configCtrl?.logger?.let {
      it.log("CustomPolicyTAG", "custom retry policy netState:" + netConnected + " start")
    }
    // Each retry uses one unit and then stops the periodic task, so each scheduling yields at most
    // one retry.
    remainingRetry--
    configCtrl?.checkUpdateIfAllowed(true)
    cancelRetryTask()
  }

  private fun buildReportParams(
    step: Int,
    success: String, msg: String
  ): Map<String, String?> {
    // The entries are written into the shared map built by init, and a copy is returned, so later
    // reports do not change an earlier result.
    params!!["time_stamp"] = System.currentTimeMillis().toString()
    params!!["step"] = step.toString()
    params!!["is_success"] = success
    params!!["error_message"] = msg
    return params!!.toMap()
  }

  @Synchronized
  override fun onTagChanged(tag: String) {
    if (currentTag != tag) {
      currentTag = tag
      scheduleRetry()
    }
  }

  @Synchronized
  override fun reset() {
    remainingRetry = maxRetry
  }

  override fun getIntervalMillis() = (intervalSeconds * 1000)

  override fun init(
    cloudConfigCtrl: TangramConfigCtrl,
    context: Context,
    map: Map<String, String?>
  ) {
    this.context = context
    configCtrl = cloudConfigCtrl
    deviceInfo = DeviceInfo(context)
    // The caller's map is copied into a mutable map, so the entries added here and in
    // buildReportParams leave the original untouched.
    this.params = map.toMutableMap()
    this.params!!["net_type"] = DeviceInfo.getNetType(context)
    this.params!!["client_version"] = "unspecified"
  }
}
