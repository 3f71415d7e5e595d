/*
 * Supplies the app-install step of the channel flow: it is registered on an ARouter path and
 * builds a ChannelAppInstallObserver from the caller's activity, package name, dialog strings,
 * screen flag, pay type and process token. It then attaches that observer to the activity's
 * lifecycle before returning it.
 */
package com.oplus.pay.channel

import android.content.Context
import androidx.activity.ComponentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.install.ChannelAppInstallObserver
import com.oplus.pay.channel.install.ChannelLifecycleObserver
import com.oplus.pay.channel.provider.IChannelAppInstallProvider
import java.lang.ref.SoftReference

@Route(path = "/ChannelManager/channel_app_install_provider")
class ChannelAppInstallProviderImpl : IChannelAppInstallProvider {

    /**
     * Passes straight to the interface's default init; the class holds no fields, so nothing from
     * the context is kept.
     */
    override fun init(context: Context?) {
        super.init(context)
    }

    override fun launchAppInstall(
        activityRef: SoftReference<ComponentActivity>,
        pkgName: String,
        downloadTitleStr: String,
        downloadMsgStr: String,
        installingTipStr: String,
        acrossScreen: Boolean,
        payType: String,
        processToken: String
    ): ChannelLifecycleObserver {
        // A new observer is built on each call, so two launches for the same package give two
        // independent observers.
        val channelAppInstallObserver = ChannelAppInstallObserver(
            activityRef,
            pkgName,
            downloadTitleStr,
            downloadMsgStr,
            installingTipStr,
            acrossScreen,
            payType,
            processToken
        )
        // If the soft reference has already been cleared, the observer is not attached to any
        // lifecycle and gets no lifecycle callbacks, but it is still returned.
        activityRef.get()?.lifecycle?.addObserver(channelAppInstallObserver)
        return channelAppInstallObserver
    }
}
