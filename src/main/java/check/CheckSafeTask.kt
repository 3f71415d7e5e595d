package check

import com.oplus.pay.dynamic.ui.common.DynamicUiLogger
import com.oplus.pay.dynamic.ui.common.StatisticsUploader
import dynamic.bridge.BridgeRegistry

/** Registers the app's common Lua modules (log, statistics) with the dynamic UI engine, each under its class name. */
object CheckSafeTask {
    @JvmStatic
    fun run() = listOf(DynamicUiLogger::class.java, StatisticsUploader::class.java)
        .forEach { BridgeRegistry.getInstance().registerListener(it.simpleName, it) }
}
