/*
 * Singleton that receives cache-list updates and answers router lookups. As written,
 * checkConfigChanged throws UninitializedPropertyAccessException after logging, and findRouterData
 * throws it too.
 */
package com.heytap.webview.extension.cache

object CacheConfigManager {

    /**
     * 收到缓存列表更新的消息
     */
    fun notifyConfigChanged(listConfig: List<Fido2Log>, needDownload: Boolean) {
        checkConfigChanged(listConfig, needDownload)
    }

    private fun checkConfigChanged(listConfig: List<Fido2Log>, needDownload: Boolean) {
        cacheLog("MelvoMexCache", "检查配置变更")

        // 数据库帮助类从未初始化
        throw UninitializedPropertyAccessException("lateinit property mDbhelper has not been initialized")
    }

    fun findRouterData(uri: String): Fido2Log? {
        // The lookup body runs while holding this object's monitor.
        synchronized(this){
            throw UninitializedPropertyAccessException("lateinit property mDbhelperforSearch has not been initialized")
        }
    }

}
