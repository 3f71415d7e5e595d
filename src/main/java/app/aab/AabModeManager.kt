/*
 * Looks up an optional aab module provider through ARouter on every call and forwards init,
 * release, feature loading and update-task creation to it. When no provider resolves, init and
 * release do nothing, startFeatureMode reports false through its callback, and startUpdate returns
 * null.
 */
package app.aab

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import com.oplus.pay.aab.api.IAabModeProvider
import com.oplus.pay.basic.PayLogUtil
import java.lang.ref.SoftReference
import com.alibaba.android.arouter.launcher.ARouter

/**
 * aab模块管理类
 *
 */
object AabModeManager {

    /**
     * 获取模块信息接口，路由异常时返回 null
     */
    private fun getModeProvider(): IAabModeProvider? {
        // No result is cached, so each call repeats the route lookup, and any exception it throws
        // is treated as an absent provider.
        val provider = try {
            ARouter.getInstance().build("/aab/provider").navigation()
        } catch (e: Exception) {
            null
        }
        return provider as IAabModeProvider?
    }

    /**
     * 判断是否存在接口实现
     */
    fun isProviderAvailable(): Boolean {
        return getModeProvider() != null
    }

    /**
     * 初始化 aab服务
     */
    fun initAabMode(context: Context) {
        getModeProvider()?.initialize(context)
    }

    /**
     * 释放 aab服务
     */
    fun releaseAabMode(context: Context) {
        getModeProvider()?.release(context)
    }

    /**
     * 加载指定的aab模块
     *
     * @param modeName 模块名称
     * @param token token
     * @param nextActionFunc 结果回调
     */
    fun startFeatureMode(
        activity: Activity,
        modeName: String,
        token: String,
        nextActionFunc: (Boolean) -> Unit
    ): Boolean {
        // Returning from inside let skips the run branch, so with a provider the callback is left
        // to checkUpdate; without one it is called synchronously with false.
        getModeProvider()?.let { modeProvider ->
            modeProvider.checkUpdate(activity, modeName, token, nextActionFunc)
            return true
        } ?: run {
            PayLogUtil.d("startLoadFeatureMode# run apk")
            nextActionFunc(false)
            return false
        }
    }

    /**
     * 创建aab更新任务，无接口实现时返回 null
     */
    fun startUpdate(
        activity: ComponentActivity,
        token: String,
        updateResultFunc : SoftReference<(Int, String) -> Unit>
    ): AabUpdater? {
        // The activity is handed over only as a SoftReference, and the caller's callback reference
        // is passed through as given.
        getModeProvider()?.let { modeProvider ->
            return modeProvider.createUpdateTask(
                SoftReference(activity),
                updateResultFunc,
                token
            )
        }
        return null
    }
}
