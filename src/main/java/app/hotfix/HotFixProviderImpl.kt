/*
 * Exposes the hot-fix entry points as an ARouter service at /HotFix/main and forwards each one to
 * AuthManager. Each method first offers the call to Robust's PatchProxy and returns early with the
 * patch's value when the result reports isSupported. init does nothing, so patch loading starts
 * only when loadPatch calls AuthManager.initAuth with the caller's callback.
 */
package app.hotfix

import android.content.Context
import hotfixcallback.HotFixCallback
import com.alibaba.android.arouter.facade.annotation.Route
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.hotfix.provider.IHotFixProvider
import hotfix.manager.AuthManager

@Route(path = "/HotFix/main")
class HotFixProviderImpl : IHotFixProvider {
    override fun init(context: Context?) {
        // Do nothing
    }

    override fun loadPatch(context: Context, callback: HotFixCallback?) {
        val result = PatchProxy.proxy(
            arrayOf<Any?>(context, callback),
            this,
            changeQuickRedirect,
            false,
            20,
            arrayOf<Class<*>>(Context::class.java, HotFixCallback::class.java),
            Void.TYPE
        )
        if (result.isSupported) {
            return
        }
        // A null callback is passed on unchanged.
        AuthManager.initAuth(context, callback)
    }

    override fun isHotFixInitialized(): Boolean {
        val result = PatchProxy.proxy(
            arrayOf<Any?>(),
            this,
            changeQuickRedirect,
            false,
            22,
            arrayOf<Class<*>>(),
            Boolean::class.javaPrimitiveType
        )
        if (result.isSupported) {
            return result.result as Boolean
        }
        // The answer comes from AuthManager, not from any state in this class, which holds nothing
        // apart from the companion's redirect.
        return AuthManager.isInitialized()
    }

    override fun releaseHotFix() {
        val result = PatchProxy.proxy(
            arrayOf<Any?>(),
            this,
            changeQuickRedirect,
            false,
            21,
            arrayOf<Class<*>>(),
            Void.TYPE
        )
        if (result.isSupported) {
            return
        }
        AuthManager.unregister()
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}
