package com.oplus.pay.hotfix.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import hotfixcallback.HotFixCallback

/**
 * ARouter provider contract for patch loading and applying.
 */
interface IHotFixProvider : IProvider {

    fun loadPatch(context: Context, callback: HotFixCallback?)

    fun applyHotFix()

    fun isPatchLoaded(): Boolean

}
