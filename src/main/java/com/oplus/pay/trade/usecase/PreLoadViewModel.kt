/*
 * Warms up payment services ahead of use. preloadConnections gates the warm-up on the permission
 * statement check and the China flavor. preOkhttpConnection then preloads the channel, asset and
 * order providers and fires an asset request whose outcome is only logged. getPayTypeInfo reads an
 * in-memory map, and getHostPlatform reads app metadata.
 */
package com.oplus.pay.trade.usecase

import android.content.Context
import app.appinfo.AppInfo
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.cta.PermissionStatementHelper
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.order.PayOrderFacade
import com.oplus.pay.subscription.AssetsHelper

object PreLoadViewModel {

    fun preloadConnections(context: Context) {
        // Warm-up runs only when shouldShowStatement is true and the flavor is China; if either is
        // false, nothing is done.
        if (PermissionStatementHelper.shouldShowStatement(context)) {
            if (!BizHelper.isFlavorChina()) {
                return
            }
            preOkhttpConnection()
        }
    }

    private fun preOkhttpConnection() {
        ChannelManager.preloadChannelManager()
        AssetsHelper.initProvider()
        PayOrderFacade.warmUpProvider()
        PayLogUtil.logDebugWithTag("PreLoadViewModel", "preOkhttpConnection start")
        val start = System.currentTimeMillis()

        // Cost is measured from just before the request; e.g. a start at 1000 ms and success at
        // 1250 ms logs 250. Loading or null statuses are ignored.
        AssetsUseCase().getAssets()?.observeForever {
            when (it?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logDebugWithTag(
                        "PreLoadViewModel",
                        "preOkhttpConnection SUCCESS cost " + (System.currentTimeMillis() - start)
                    )
                }
                Status.ERROR -> {
                    PayLogUtil.logDebugWithTag("PreLoadViewModel", "preOkhttpConnection ERROR")
                }
                else -> {
                }
            }
        }
    }

    private val cachedInformationMap = mutableMapOf<String, String>()

    /**
     * 获取缓存的支付方式信息
     */
    fun getPayTypeInfo(): String? {
        return cachedInformationMap["payTypeInfo"]
    }

    /**
     * 获取HOST_PLATFORM
     */
    fun getHostPlatform(): String? {
        return AppInfo.getMetaDataValue(
            AppContext.getAppContext(),
            "HOST_PLATFORM"
        )
    }
}
