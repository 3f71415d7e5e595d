/*
 * Looks up the hot-fix provider through ARouter's /HotFix/main route on every call and passes
 * loading, readiness checks and release on to it. If there is no provider, the calls do nothing
 * and isReady returns false.
 */
package hotfix.manager

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import hotfixcallback.HotFixCallback
import com.oplus.pay.hotfix.provider.IHotFixProvider

object HotFixManager {

    /**
     * 获取热修复Provider实现
     */
    private fun getProvider(): IHotFixProvider? {
        // Any Exception thrown during the lookup becomes null instead of reaching the caller.
        val provider = try {
            ARouter.getInstance().build("/HotFix/main").navigation()
        } catch (e: Exception) {
            null
        }
        return provider as IHotFixProvider?
    }

    /**
     * 初始化热修复
     */
    fun initHotFix(context: Context, callback: HotFixCallback) {
        getProvider()?.loadPatch(context, callback)
    }

    /**
     * 查询热修复补丁是否就绪
     */
    fun isReady(): Boolean {
        return getProvider()?.isHotFixInitialized() ?: false
    }

    fun release() {
        getProvider()?.releaseHotFix()
    }
}
