/*
 * Reloads business configuration after the user accepts the agreement. When the owner is created,
 * it watches the view model's agreement flag. Each true value builds a request from the
 * subscription extra's bizExt plus the host platform from app metadata. It then observes the load
 * result, logging success and ignoring other statuses.
 */
package com.oplus.pay.subscription.observer

import androidx.lifecycle.LifecycleOwner
import app.appinfo.AppInfo
import reader.ConfigReader
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.config.model.request.BizConfigParam
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel

class ChannelConfigObserver(private val viewModel: SubscriptionViewModel) :
    CompatAabLifeLifecycle() {

    /**
     * Read from app metadata on first use and then cached, with no locking.
     */
    private val platformSource by lazy(LazyThreadSafetyMode.NONE) {
        AppInfo.getMetaDataValue(
            AppContext.getAppContext(),
            "HOST_PLATFORM"
        )
    }

    private val payApkVersionSource by lazy(LazyThreadSafetyMode.NONE) {
        ConfigReader.loadConfig()["PAY_VERSION_NAME"]
    }

    private fun getPlatform(): String {
        return platformSource
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        viewModel.agreementChecked.observe(owner) {
            // Only true triggers a load; false and null do nothing.
            if (it == true) {
                updateConfig(owner)
            }
        }
    }

    private fun updateConfig(owner: LifecycleOwner) {
        val subscriptionExtra = viewModel.subscriptionExtra.value
        // If the extra or its bizExt is null, no request is made.
        val bizExt = subscriptionExtra?.bizExt ?: return
        val configParam = BizConfigParam(
            bizExt.partnerCode,
            bizExt.countryCode,
            bizExt.currency ?: "",
            getPlatform()
        )
        viewModel.loadBizConfig(configParam).observe(owner) {
            when (it.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfo("更新配置成功")
                }
                else -> { /*ignore*/
                }
            }
        }
    }
}
