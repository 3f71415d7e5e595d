/*
 * Each getQrView call builds a new QRViewObserver over the given host, and init does nothing.
 */
package com.oplus.pay.channel.install

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.provider.IQRView
import com.oplus.pay.channel.provider.IQRViewProvider
import java.lang.ref.SoftReference

/** /ChannelManager/channel_qr_view_provider: the QR pay sheet of a channel screen (ChannelManager.getQRView). */
@Route(path = "/ChannelManager/channel_qr_view_provider")
class QRViewProvider : IQRViewProvider {
    /**
     * Nothing is cached, so two calls give two separate observers.
     */
    override fun getQrView(host: SoftReference<FragmentActivity>): IQRView = QRViewObserver(host)

    override fun init(context: Context?) {}
}
