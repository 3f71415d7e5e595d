/*
 * A ViewModelProvider.Factory that builds a new ContainerViewModel whatever model class is
 * requested, unless the patch redirect supplies the instance.
 */
package com.oplus.pay.trade.ui.half

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.trade.viewmodel.ContainerViewModel

class ContainerViewModelFactory:ViewModelProvider.Factory {
    companion object {
        /**
         * Patch代理类切换标志
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun <T : ViewModel> create( modelClass: Class<T>):T {
        val result = PatchProxy.proxy(arrayOf<Any?>(modelClass), this, changeQuickRedirect, false, 18412,
            arrayOf<Class<*>>(Class::class.java), ViewModel::class.java)
        if (result.isSupported)
        {   return result.result as T}

        // The cast to T is unchecked, so a request for another ViewModel type does not fail here;
        // it fails only where the caller uses the result as that type.
        return ContainerViewModel() as T
    }
}
