/*
 * Reacts to a loaded function protocol configuration. On success it finds each protocol whose
 * category name equals the requested type, fills the device language into its index url and opens
 * that page through observer.openSettings; every other status is ignored.
 */
package com.oplus.pay.trade.ui.observer

import android.app.Activity
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceLanguageCache
import com.oplus.pay.config.model.response.FunctionProtocolConfig

internal class ProtocolResourceHandler constructor(
    private val type: String?,
    private val activity: Activity,
    private val observer: CocoinRechargeObserver
) : (Resource<FunctionProtocolConfig>) -> Unit {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(resource: Resource<FunctionProtocolConfig>) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(resource),
                this,
                changeQuickRedirect,
                false,
                18606,
                arrayOf<Class<*>>(Resource::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        when (resource.status) {
            Status.SUCCESS -> {
                val protocolConfig = resource.data
                // Every matching entry opens a page, so duplicate category names open more than
                // one; a null config or list opens none.
                protocolConfig?.functionProtocolList?.forEach { functionProtocol ->
                    if (type == functionProtocol.categoryName) {
                        val language = DeviceLanguageCache.resolveLanguage(activity)
                        // The {0} placeholder takes the language, so path/{0}/terms becomes
                        // path/<language>/terms; a null indexUrl skips the entry.
                        var url = functionProtocol.indexUrl?.replace(
                            "{0}",
                            language
                        )
                        url?.let {
                            val countryCode: String = observer.getViewModel().getPayRequestData().value?.mCountryCode
                                ?: ""
                            observer.openSettings(it, activity, countryCode)
                        }
                    }
                }
            }
            else -> {
            }
        }
    }
}
