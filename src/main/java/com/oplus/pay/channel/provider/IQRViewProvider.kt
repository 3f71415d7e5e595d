/*
 * ARouter provider that hands out an IQRView for a softly held activity.
 */
package com.oplus.pay.channel.provider

import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.template.IProvider
import java.lang.ref.SoftReference

interface IQRViewProvider : IProvider {
    fun getQrView(host: SoftReference<FragmentActivity>): IQRView
}
