/*
 * Registers, once per process, the executor classes of the JS APIs that pages in the web
 * containers may call, with the shared JsApiRegistry. The first call of initialize does the
 * registering and later calls return at once, so any entry point that opens a container may call
 * it.
 */
package gs

import com.oplus.pay.opensdk.galvoza.jsapi.PayAccountVerifyExecute
import com.oplus.pay.opensdk.web.jsapi.CheckAppExistsByLinkExecute
import com.oplus.pay.opensdk.web.jsapi.JumpCashierExecute
import com.oplus.pay.opensdk.web.jsapi.PayOpenInstantGameExecute
import com.oplus.pay.opensdk.web.jsapi.SecureLaunchExecute
import com.oplus.web.container.comunication.jsapi.JsApiRegistry
import com.oplus.web.container.jsbridge.account.GetTokenExecutor
import com.oplus.web.container.jsbridge.account.RefreshTokenExecutor
import com.oplus.web.container.jsbridge.account.ShowLoginExecutor
import com.oplus.web.container.jsbridge.common.JsApis
import pay.jsapi.OpenAppCountTimeExecutor
import pay.jsapi.OpenZoomWindowExecutor
import pay.jsapi.SyncPackageStatusExecutor

/**
 * Sets up the web containers once: registers the JS API executors that pages may call.
 */
object WebInitializer {

    @Volatile
    private var initialized = false

    @JvmStatic
    @Synchronized
    fun initialize() {
        // A repeat call stops here, so no executor class is handed to the registry twice.
        if (initialized) return
        JsApiRegistry.register(
            JsApis.LaunchActivityExecutor::class.java,
            JsApis.MakeToastExecutor::class.java,
            JsApis.OperateSpExecutor::class.java,
            JsApis.GoBackExecutor::class.java,
            JsApis.GetClientContextExecutor::class.java,
            JsApis.PrintLogExecutor::class.java,
            JsApis.ManagePermissionExecutor::class.java,
            JsApis.StatisticsExecutor::class.java,
            JsApis.GetHeaderJsonExecutor::class.java,
            GetTokenExecutor::class.java,
            RefreshTokenExecutor::class.java,
            ShowLoginExecutor::class.java,
            JumpCashierExecute::class.java,
            CheckAppExistsByLinkExecute::class.java,
            SecureLaunchExecute::class.java,
            PayOpenInstantGameExecute::class.java,
            SyncPackageStatusExecutor::class.java,
            OpenAppCountTimeExecutor::class.java,
            OpenZoomWindowExecutor::class.java,
            PayAccountVerifyExecute::class.java,
        )
        // Set only after register returns: if register throws, the flag stays false and the next
        // call tries the whole list again.
        initialized = true
    }
}
