/*
 * Holds a process-wide list of PayResultObserver instances, edited through PushProviderImpl and
 * fed each raw push message by PushBroadcastReceiver. The copy-on-write list lets dispatch iterate
 * while observers change.
 */
package com.oplus.pay.diff.push

import observer.PayResultObserver
import java.util.concurrent.CopyOnWriteArrayList

object PushObserverRegistry {

    private val observers = CopyOnWriteArrayList<PayResultObserver>()

    /**
     * 分发推送消息到所有注册的观察者
     */
    fun dispatchPushMessage(pushMsg: String) {
        observers.forEach { observer ->
            observer.onPushData(pushMsg)
        }
    }

    /**
     * 添加观察者
     */
    fun addObserver(observer: PayResultObserver) {
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    /**
     * 移除观察者
     */
    fun removeObserver(observer: PayResultObserver) {
        observers.remove(observer)
    }
}
