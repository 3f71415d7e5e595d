/*
 * Picks the protocol entries whose category matches the requested type from a loaded protocol
 * config, fills the device language into their index URL and publishes the result through the
 * activity's tokenHolder. Non-success results, a missing list and entries without a URL change
 * nothing.
 */
package com.oplus.pay.settings.ui

import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceLanguageCache
import com.oplus.pay.config.model.response.FunctionProtocolConfig

class ProtocolCallback(
    private val protocolType: String,
    private val activity: SettingActivity
) : (Resource<FunctionProtocolConfig>) -> Unit {
    override fun invoke(resource: Resource<FunctionProtocolConfig>) {
        when (resource.status) {
            Status.SUCCESS -> {
                // Every matching entry is processed, so with duplicates the last one that has a
                // URL is the value left in the holder.
                resource.data?.functionProtocolList?.forEach { functionProtocol ->
                    if (functionProtocol.categoryName == protocolType) {
                        val indexUrl = functionProtocol.indexUrl

                        // The protocol URL carries a "{0}" placeholder for the device language
                        val localLanguage = DeviceLanguageCache.resolveLanguage(activity)
                        val replaceLanguageUrl =
                            indexUrl?.replace("{0}", localLanguage)
                        replaceLanguageUrl?.let {
                            SettingActivity.tokenHolder(activity).value = it
                        }
                    }
                }
            }
            else -> {
                // do nothing.
            }
        }
    }
}
