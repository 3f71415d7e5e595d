package com.oplus.pay.hotfix.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import hotfixcallback.HotFixCallback

/**
 * ARouter provider contract for loading patches, and for querying and releasing the hotfix SDK.
 */
interface IHotFixProvider : IProvider {

    fun loadPatch(context: Context, callback: HotFixCallback?)

    fun releaseHotFix()

    fun isHotFixInitialized(): Boolean

}
