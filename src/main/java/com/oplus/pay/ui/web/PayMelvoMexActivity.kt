/*
 * Makes the web extension activity open and close with this module's slide animations and announce
 * its finish inside the app. Each override returns early, skipping even the base call, when
 * PatchProxy reports the call as supported.
 */
package com.oplus.pay.ui.web

import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.heytap.webview.extension.activity.MelvoMexActivity
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R

class PayMelvoMexActivity : MelvoMexActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(arrayOf<Any?>(savedInstanceState), this,
                        changeQuickRedirect, false, 19865, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported) {
            return
        }
        overridePendingTransition(R.anim.opay_lib_ui_open_slide_enter, R.anim.opay_lib_ui_open_slide_exit)
        super.onCreate(savedInstanceState)
    }

    override fun finish() {
        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 19866, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        super.finish()
        // Set right after super.finish() so the close pair replaces the default exit transition.
        overridePendingTransition(R.anim.opay_lib_ui_close_slide_enter, R.anim.opay_lib_ui_close_slide_exit)

        // 发送完成广播
        val intent = Intent("com.oplus.pay.ui.web.PAY_WEB_EXT_ACTIVITY_FINISHED")
        // A local broadcast reaches only receivers registered in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
