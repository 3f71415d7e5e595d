/*
 * Runs a caller-supplied task repeatedly on the main thread, with a delay strategy and limits read
 * from cloud config for the given payment type. The init block parses the config and picks the
 * first entry whose paymentCode matches payType, falling back to defaults for the limits. It then
 * restores the poll count from an activity-scoped ViewModel and registers itself on the activity
 * lifecycle. onPollingStart posts taskRunnable, which reschedules itself after each run with the
 * delay the strategy returns, until stopped or past the maximum count. Lifecycle callbacks pause
 * and resume the pending post without changing running.
 */
package com.oplus.pay.channel.poll

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.google.gson.reflect.TypeToken
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.model.request.PollConfig
import com.oplus.pay.channel.model.request.PollConfigInfo
import com.oplus.pay.channel.model.request.PollType
import com.oplus.pay.channel.polling.IChannelPollingTaskObserver
import com.oplus.pay.config.ConfigHelper
import json.GsonHolder
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode

class PollingTaskObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val payType: String,
    token: String,
    private val task: Runnable,
) : IChannelPollingTaskObserver() {
    // 当前轮询间隔
    private var currentInterval = 3000L
    // 当前轮询次数
    private var currentPollCount = 0
    // 最大轮询次数
    private var maxPollCount = 600
    // 最大轮询间隔
    private var maxInterval = 25 * 1000L
    /**
     * True between onPollingStart and onPollingStop; pause and destroy leave it unchanged, and
     * taskRunnable checks it before each run.
     */
    private var running = false
    // 策略
    private var strategy: PollInterval

    /**
     * All posts go to the main looper, so the counters and flags are only touched from the main
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val taskRunnable: Runnable by lazy {
        Runnable {
            if (!running) {  // 如果已停止，则退出
                return@Runnable
            }
            // The check uses > rather than >=, so with the default 600 the task runs at counts 0
            // through 600, which is 601 runs. After that the runnable stops rescheduling itself
            // while running stays true.
            if (currentPollCount > maxPollCount) {
                PayLogUtil.logWarnWithTag("PollingTaskObserver", "currentPollCount reach max return !")
                return@Runnable
            }
            PayLogUtil.logDebugWithTag("PollingTaskObserver", "task----- RUN : currentPollCount:$currentPollCount")
            // 检查 Activity 生命周期状态
            val currentState = activityRef.get()?.lifecycle?.currentState
            // A missing activity, or one below STARTED, skips the task for this tick but still
            // advances the delay and the count, so polls are used up while the screen is hidden.
            if (currentState?.isAtLeast(Lifecycle.State.STARTED) == true) {
                task.run()
            } else {
                PayLogUtil.logWarnWithTag("PollingTaskObserver", "no isAtLeast Lifecycle.State.STARTED ")
            }
            // Each delay is derived from the previous one, so the sequence starts from
            // initialInterval, 3000 ms by default.
            currentInterval = strategy.nextDelay(currentInterval)
            // 累加 pollCount
            currentPollCount++
            viewModel?.pollCount = currentPollCount
            // 递归调度
            handler.postDelayed(taskRunnable, currentInterval)
        }
    }
    /**
     * Scoped to the activity, so the stored pollCount outlives a configuration change and a new
     * observer continues counting instead of starting at 0.
     */
    private val viewModel: PollingViewModel? by lazy(LazyThreadSafetyMode.NONE) {
        activityRef.get()?.let {
            ViewModelProvider(it).get(PollingViewModel::class.java)
        }
    }

    init {
        // A config string is parsed as it is; a config object is serialized back to JSON first. An empty or malformed
        // string leaves pollConfigInfo null, so every default applies.
        val configInfoStr = ConfigHelper.getCloudConfig()?.pollConfigStr?.let {
            it as? String ?: GsonHolder.toJson(it)
        } ?: ""
        val type = object : TypeToken<PollConfigInfo>() {}.type
        var pollConfigInfo: PollConfigInfo? = null
        try {
            pollConfigInfo = GsonHolder.gson
                .fromJson<PollConfigInfo>(configInfoStr, type)
        } catch (e: Exception) {
            PayLogUtil.logError(e.message)
        }
        var pollConfig: PollConfig? = null
        // Only the first entry with a matching paymentCode is kept; later duplicates are ignored,
        // and no match leaves pollConfig null.
        pollConfigInfo?.pollConfigList?.let {
            it.forEach { config ->
                if (pollConfig == null && config.paymentCode == payType) {
                    pollConfig = config
                }
            }
        }

        this.currentInterval = pollConfig?.initialInterval ?: 3000L
        this.maxPollCount = pollConfig?.maxPollCount ?: 600
        // maxInterval must be set before createStrategy runs, because the accumulative strategy
        // receives it as its cap.
        this.maxInterval = pollConfig?.maxInterval ?: 25 * 1000L
        this.strategy = createStrategy(pollConfig)
        // Reading viewModel here triggers its lazy lookup; if the activity is already gone it
        // stays null permanently and the count starts at 0.
        this.currentPollCount = viewModel?.pollCount ?: 0
        // Registration routes the onPause, onResume and onDestroy calls below; without an
        // activity, none of them fire.
        activityRef.get()?.lifecycle?.addObserver(this)

    }

    private fun createStrategy(pollConfig: PollConfig?): PollInterval {
        // pollType is compared in order against the fixed, accumulative and random values; any
        // other type, or a missing config, falls back to a fixed 3000 ms step.
        return when {
            pollConfig?.pollType == PollType.POLL_TYPE_FIXED_INTERVAL.value -> {
                PayLogUtil.logInfoWithTag("PollingTaskObserver", "FixedInterval")
                FixedPollInterval(pollConfig?.step ?: 3000L)
            }
            pollConfig?.pollType == PollType.POLL_TYPE_ACCUMULATIVE_INTERVAL.value -> {
                PayLogUtil.logInfoWithTag("PollingTaskObserver", "AccumulativeInterval")
                CappedStepPollInterval(pollConfig?.step ?: 3000L, maxInterval)
            }
            pollConfig?.pollType == PollType.POLL_TYPE_RAND0M.value -> {
                PayLogUtil.logInfoWithTag("PollingTaskObserver", "RandomInterval")
                RandomLongRange(pollConfig?.minStep ?: 1500L, pollConfig?.maxStep ?: 15000L)
            }
            else -> {
                PayLogUtil.logInfoWithTag("PollingTaskObserver", "FixedInterval default")
                FixedPollInterval(pollConfig?.step ?: 3000L)
            }
        }
    }

    override fun onPollingStart() {
        // Guards against a double start, which would otherwise put two self-rescheduling chains on
        // the handler.
        if (!running) {  // 防止重复启动
            running = true
            handler.post(taskRunnable)  // 立即执行一次
        }
    }

    override fun onPollingStop() {
        if (running) {
            running = false
            handler.removeCallbacks(taskRunnable)  // 移除待执行的任务
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Clears every pending post on this handler, but running is not reset.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        if (running) {
            // The pending tick is dropped while paused; onResume posts it again.
            handler.removeCallbacks(taskRunnable)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (running) {
            // Removing first keeps a single chain; the repost runs the task immediately rather
            // than after the remaining delay.
            handler.removeCallbacks(taskRunnable)
            handler.post(taskRunnable)
        }
    }
}
