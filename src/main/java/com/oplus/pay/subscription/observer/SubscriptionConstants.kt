/*
 * Holds the log tag and scene code for the observer package.
 */
package com.oplus.pay.subscription.observer

/**
 * SubscriptionObserver所需的常量定义
 */
object SubscriptionConstants {
    const val TAG = "SubscriptionObserver"
    const val sceneCode = "20119"
}
