/*
 * Handles a return from browser payment: it reads a url query parameter from the launching
 * intent's data, rebroadcasts it as a load-url action, brings this activity's task to the front,
 * and then finishes.
 */
package com.oplus.pay.opensdk.web.ui

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.os.Bundle
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.opensdk.web.util.LogUtil

/**
 * 原browser支付返回界面
 */
class BrowserPayResultActivity : Activity() {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    public override fun onCreate(bundle: Bundle?) {
        // When the patch proxy reports the call as supported, the rest of onCreate is skipped,
        // including super.onCreate.
        if (PatchProxy.proxy(
                arrayOf<Any?>(bundle),
                this,
                changeQuickRedirect,
                false,
                7163,
                arrayOf(Bundle::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onCreate(bundle)
        LogUtil.debug("onCreate")
        val data = intent?.data
        val url = data?.getQueryParameter("url")
        // Without a url parameter no broadcast is sent, but the task is still moved and the
        // activity still finishes.
        if (url != null) {
            val intentBrowser = Intent("nearme.action.load.url")
            intentBrowser.putExtra("url", url)
            sendBroadcast(intentBrowser)
        }
        try {
            // 将任务栈中的相关联的Activity移动到栈顶
            val am = getSystemService("activity") as ActivityManager
            am.moveTaskToFront(taskId, 0)
        } catch (e: Exception) {
            // A failure to move the task is only logged, so finish still runs.
            LogUtil.error("moveTaskToFront failed: " + e.message)
        }
        finish()
    }
}
