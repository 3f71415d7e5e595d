/*
 * Observes a config load result and, once it succeeds, opens the OS privacy policy page in the
 * device's cached language. Statuses other than SUCCESS are ignored. Every protocol entry whose
 * category matches FP_OS_PRIVACY_POLICY is opened, so several matching entries open several pages.
 */
package com.oplus.pay.subscription.observer

import android.content.Context
import androidx.lifecycle.Observer
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceLanguageCache
import com.oplus.pay.basic.util.os.PhoneSystemHelper
import com.oplus.pay.config.model.response.FunctionProtocolConfig
import com.oplus.pay.config.model.response.FunctionProtocolType
import com.oplus.pay.settings.PaySettingsFacade

internal class PrivacyPolicyObserver<T> constructor(private val context: Context) : Observer<T> {
    override fun onChanged(t: T) {
        // Because of type erasure, the only runtime check here is that the value is a Resource,
        // and any other value throws ClassCastException.
        val resource = t as Resource<FunctionProtocolConfig>
        val status = resource.status
        when (status) {
            Status.SUCCESS -> {
                PayLogUtil.logError("refresh linkUrl:" + resource.data?.functionProtocolList)
                resource.data?.functionProtocolList?.forEach {
                    if (it.categoryName == FunctionProtocolType.FP_OS_PRIVACY_POLICY.type) {
                        val language = DeviceLanguageCache.getCachedLanguage(context)
                        val url =
                            it.indexUrl?.replace("{0}", language)
                        if (url != null) {
                            PaySettingsFacade.openCountryPage(context,
                                url,
                                PhoneSystemHelper.currentRegion)
                        }
                    }
                }
            }
            else -> {

            }
        }
    }
}
