/*
 * Exposes push-listener registration under an ARouter path. init does nothing, and add and remove
 * go straight to PushObserverRegistry, so listeners added here receive the messages
 * PushBroadcastReceiver dispatches.
 */
package com.oplus.pay.diff.push

import android.content.Context
import observer.PayResultObserver
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.platform.sdk.provider.IPushProvider

/**
 * 推送服务提供者实现类
 * 负责管理观察者列表
 */
@Route(path = "/Platform/sdk/push/provider")
class PushProviderImpl : IPushProvider {

    override fun init(context: Context?) {
    }

    override fun addPushListener(observer: PayResultObserver) {
        PushObserverRegistry.addObserver(observer)
    }

    override fun removePushListener(observer: PayResultObserver) {
        PushObserverRegistry.removeObserver(observer)
    }
}
