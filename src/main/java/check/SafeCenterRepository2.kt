package check

import com.oplus.pay.dynamic.ui.marketing.DeepLinkHelper
import com.oplus.pay.dynamic.ui.marketing.ImageLuaHelper
import dynamic.bridge.BridgeRegistry

/** Registers the app's marketing Lua modules (deep links, images) with the dynamic UI engine, each under its class name. */
object SafeCenterRepository2 {
    @JvmStatic
    fun load() = listOf(DeepLinkHelper::class.java, ImageLuaHelper::class.java)
        .forEach { BridgeRegistry.getInstance().registerListener(it.simpleName, it) }
}
