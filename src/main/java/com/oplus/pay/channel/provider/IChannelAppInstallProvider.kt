/*
 * ARouter provider contract for starting a channel app's installation from an activity and getting
 * back an optional ChannelLifecycleObserver.
 */
package com.oplus.pay.channel.provider

import android.content.Context
import androidx.activity.ComponentActivity
import com.alibaba.android.arouter.facade.template.IProvider
import com.oplus.pay.channel.install.ChannelLifecycleObserver
import java.lang.ref.SoftReference

interface IChannelAppInstallProvider : IProvider {
    /**
     * Empty default, so implementations need not override the ARouter init hook.
     */
    override fun init(context: Context?) {
    }

    /**
     * The host is only softly held, so implementations must cope with the activity being cleared,
     * and callers must handle a null observer.
     */
    fun launchAppInstall(
        host: SoftReference<ComponentActivity>,
        fragment: String,
        channelCode: String,
        paymentCode: String,
        processToken: String,
        requestPayResult: Boolean,
        channelScheme: String,
        channelAppPkg: String,
    ): ChannelLifecycleObserver?
}
