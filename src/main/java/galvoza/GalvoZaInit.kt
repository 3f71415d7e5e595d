/*
 * Starts up the SDK in a fixed order. Unless PatchProxy dispatches the call elsewhere, init starts
 * tracing with the context and country code, reports a "success" result keyed by the package name,
 * initialises TaskWallManager and registers the JS APIs. It then sets the flag that isInitialized
 * returns.
 */
package galvoza

import android.content.Context
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.opensdk.galvoza.util.GalvoZaLogger
import app.pay.JsApiRegistrar
import manager.TaskWallManager
import pay.track.TrackReporter
import app.tracing.TraceInitializer

/**
 * 任务墙SDK初始化类
 * 提供初始化接口
 */
object GalvoZaInit {
    // Robust热修复使用
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * Set only at the end of init, after tracing, reporting and manager setup have all returned
     * without throwing.
     */
    private var initialized = false

    /**
     * 初始化任务墙SDK
     * @param context 上下文
     */
    fun init(context: Context, countryCode: String) {
        if (PatchProxy.isSupport(arrayOf(context, countryCode), this, changeQuickRedirect, false, 7154, arrayOf(Context::class.java, String::class.java), Void.TYPE)) {
            PatchProxy.accessDispatch(arrayOf(context, countryCode), this, changeQuickRedirect, false, 7154, arrayOf(Context::class.java, String::class.java), Void.TYPE)
            return
        }
        TraceInitializer.start(context, countryCode)
        TrackReporter.reportResult(context.packageName, "success")

        TaskWallManager.init()

        // A registration failure is only logged; init still continues and marks the SDK
        // initialized.
        runCatching { JsApiRegistrar.registerJsApis() }
            .onFailure { GalvoZaLogger.e("GalvoZaInit JsbRegister.init() error") }
        initialized = true
    }

    /**
     * 检查任务墙SDK是否已初始化
     * @return 是否已初始化
     */
    fun isInitialized(): Boolean {
        return initialized
    }
}
