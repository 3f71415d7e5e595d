package com.oplus.pay.aab.api.ui

import android.content.Context
import app.aab.AabModeManager
import com.oplus.pay.ui.BaseActivity

/**
 * AAB 支持 Activity
 *
 * 在 attachBaseContext 中初始化 AabModeManager。
 */
open class AabSupportActivity : BaseActivity() {

    override fun attachBaseContext(context: Context) {
        // super runs first so the base context is attached before AabModeManager receives this
        // activity.
        super.attachBaseContext(context)
        // 初始化 AAB 动更模式
        AabModeManager.initAabMode(this)
    }
}
