package check

import com.oplus.pay.dynamic.ui.marketing.DeepLinkHelper
import com.oplus.pay.dynamic.ui.marketing.ImageLuaHelper
import com.oplus.pay.dynamic.ui.marketing.MarketingLuaHelper
import dynamic.bridge.BridgeRegistry

/** Registers the app's marketing Lua modules (marketing, deep links, images) with the dynamic UI engine, each under its class name. */
object MarketingLuaModules {
    @JvmStatic
    fun load() = listOf(MarketingLuaHelper::class.java, DeepLinkHelper::class.java, ImageLuaHelper::class.java)
        .forEach { BridgeRegistry.getInstance().registerListener(it.simpleName, it) }
}
