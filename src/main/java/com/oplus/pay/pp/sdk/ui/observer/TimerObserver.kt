/*
 * Checks how often payment requests are made each time the lifecycle it observes is created. It
 * posts an error resource when the time since the last tap is 1 to 1799 seconds, and a success
 * resource otherwise. Callers read the outcome from liveData.
 */
package com.oplus.pay.pp.sdk.ui.observer

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.widget.TapIntervalTracker
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.outcomes.OutcomesCode

/**
 * 定时器观察者
 *
 * 继承自 [CompatAabLifeLifecycle]，在 [onCreate] 生命周期回调中检查支付请求频率：
 *
 *  - 通过 [TapIntervalTracker.elapsedSinceLastTap] 获取距上次请求的时间差
 *  - 若间隔在 1 至 1799 秒之间（约 30 分钟内），判定为频繁请求，上报 [OutcomesCode.CODE_1011] 错误
 *  - 否则上报成功结果
 *
 * @property liveData 内部 LiveData<[Resource]<[Any]>>，用于存储和分发频率检查结果
 */
class TimerObserver : CompatAabLifeLifecycle() {
    /**
     * Set synchronously inside onCreate, so observers added afterwards still receive the latest
     * value.
     */
    val liveData = MutableLiveData<Resource<Any>>()

    /**
     * Uses LiveData.value, which must be set on the main thread.
     */
    private fun postResult(resource: Resource<Any>) {
        liveData.value = resource
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        PayLogUtil.logInfoWithTag(TAG, "TimerObserver onCreate - checking request frequency")
        val passTime = TapIntervalTracker.elapsedSinceLastTap(TAG)
        PayLogUtil.logInfoWithTag(TAG, "TimerObserver onCreate Request passing time: $passTime seconds")
        // The range is inclusive. A gap of 0, 1800 or more, or a negative value counts as a pass,
        // while 600 counts as frequent and posts CODE_1011.
        if (passTime in 1..1799) {
            PayLogUtil.logInfoWithTag(TAG, "frequent request，time less than 1799,pass time = $passTime ")
            postResult(Resource.errorWithCode(OutcomesCode.CODE_1011.code.toString(), OutcomesCode.CODE_1011.msg))
        } else {
            PayLogUtil.logInfoWithTag(TAG, "TimerObserver SUCCESS - request frequency check passed")
            postResult(Resource.success())
        }
    }

    companion object {
        private const val TAG = "TimerObserver"
    }
}
