/*
 * Launches the service chat from onCreate and stays open until a local broadcast says the web
 * container has finished, then closes itself. The receiver is registered in onCreate and
 * unregistered in onDestroy, so both lateinit fields are shared between those two callbacks.
 */
package com.oplus.pay.subscription.ui.customer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.settings.PaySettingsFacade
import com.oplus.pay.ui.BaseActivity

class CustomerSupportLaunchActivity : BaseActivity() {
    private val logTag: String = "CustomerContainer"
    private lateinit var localBroadcastManager: LocalBroadcastManager
    private lateinit var receiver: BroadcastReceiver

    public override fun onCreate(savedInstanceState: Bundle?) {
        // When the Robust hot-patch proxy reports the call as supported, the patched code has
        // already run and the original body is skipped; the same guard opens each method here.
        if (PatchProxy.proxy(arrayOf<Any?>(savedInstanceState), this,
                        changeQuickRedirect, false, 12567, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported) {
            return
        }
        super.onCreate(savedInstanceState)
        if (supportActionBar != null) {
            supportActionBar?.l()
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        // Closes this launcher once the web container it opened reports that it has finished
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (PatchProxy.proxy(arrayOf<Any?>(context, intent), this, changeQuickRedirect, false, 12569, arrayOf<Class<*>>(Context::class.java, Intent::class.java), Void.TYPE).isSupported) {
                    return
                }
                // The filter already limits delivery to this action, and this check also ignores a
                // null intent.
                if (intent?.action == "com.oplus.pay.ui.web.PAY_WEB_EXT_ACTIVITY_FINISHED") {
                    PayLogUtil.logDebugWithTag(logTag, "onReceive PayMelvoMexActivity finished")
                    finish()
                }
            }
        }
        // The receiver is registered before the chat is opened, so a finish broadcast sent soon
        // after launch can still reach it.
        localBroadcastManager.registerReceiver(receiver, IntentFilter("com.oplus.pay.ui.web.PAY_WEB_EXT_ACTIVITY_FINISHED"))
        PaySettingsFacade.openServiceChat(this)
    }

    public override fun onDestroy() {
        if (PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 12568, emptyArray<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        super.onDestroy()
        // This relies on onCreate having assigned both lateinit fields.
        localBroadcastManager.unregisterReceiver(receiver)
        PayLogUtil.logDebugWithTag(logTag, "finish")
    }

    companion object {
        /**
         * Each PatchProxy guard in this class reads this field.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
