/*
 * Supplies a new, empty thread-safe map from String keys to weakly held RetryLogic instances each
 * time it is invoked.
 */
package com.heytap.retry

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object RetryLogicCacheProvider : () -> ConcurrentHashMap<String, WeakReference<RetryLogic>> {
    override fun invoke(): ConcurrentHashMap<String, WeakReference<RetryLogic>> {
        return ConcurrentHashMap()
    }
}
