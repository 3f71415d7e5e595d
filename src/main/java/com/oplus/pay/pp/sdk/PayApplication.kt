/*
 * Application entry point that drives app start and shutdown. On context attach it calls
 * AabModeManager.releaseAabMode. On create it starts the aliased PayAppInitializer with the
 * current time, and on terminate it releases that initializer. Each override first calls
 * PatchProxy.proxy and returns early when the result reports isSupported, which skips its own
 * body.
 */
package com.oplus.pay.pp.sdk

import android.app.Application
import android.content.Context
import app.aab.AabModeManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import soltadex.PayInitializer as PayAppInitializer

class PayApplication : Application() {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    public override fun attachBaseContext(context: Context) {
        if (PatchProxy.proxy(arrayOf<Any>(context), this, changeQuickRedirect, false, 8856, arrayOf<Class<*>>(Context::class.java), Void.TYPE).isSupported) {
            return
        }
        super.attachBaseContext(context)
        // This runs after super so that the application already holds its base context when it is
        // passed on.
        AabModeManager.releaseAabMode(this)
    }

    override fun onCreate() {
        if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 8857, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        super.onCreate()
        PayAppInitializer.init(this, System.currentTimeMillis())
    }

    override fun onTerminate() {
        if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 8858, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        // Release happens before super.onTerminate, the reverse of the order used in onCreate.
        PayAppInitializer.release()
        super.onTerminate()
    }
}
