/*
 * Declares the AAB contract that business modules obtain through ARouter as an IProvider.
 * Alongside initialize and release, checkUpdate reports a Boolean through onResult.
 * createUpdateTask builds an AabUpdater from an activity and a state callback wrapped in
 * SoftReference, so either may already be cleared when read.
 */
package com.oplus.pay.aab.api

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import app.aab.AabUpdater
import com.alibaba.android.arouter.facade.template.IProvider
import java.lang.ref.SoftReference

/**
 * AAB 模式对外接口，通过 Router 提供给业务模块使用
 */
interface IAabModeProvider : IProvider {

    fun initialize(context: Context)

    fun release(context: Context)

    /**
     * AAB 更新检查入口，结果通过 onResult 回调
     */
    fun checkUpdate(
        activity: Activity,
        featureName: String,
        moduleId: String,
        onResult: (Boolean) -> Unit,
    )

    /**
     * 创建 AabUpdater
     */
    fun createUpdateTask(
        activityRef: SoftReference<ComponentActivity>,
        callbackRef: SoftReference<(updateType: Int, state: String) -> Unit>,
        featureName: String,
    ): AabUpdater
}
