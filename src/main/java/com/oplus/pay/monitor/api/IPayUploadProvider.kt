/*
 * ARouter provider that uploads a token's pay log or a flat event map.
 */
package com.oplus.pay.monitor.api

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface IPayUploadProvider : IProvider {
    fun uploadPayLog(context: Context, token: String, isToC: Boolean?)
    fun uploadPayData(eventMap: Map<String, String>)
}
