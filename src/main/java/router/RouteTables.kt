package router

import com.alibaba.android.arouter.core.LogisticsCenter

/**
 * Hands ARouter the route tables that arouter-compiler generates for this app (module "pay") and the
 * ones arouter-api ships (module "arouterapi"). ARouter otherwise finds them by scanning the app's
 * dex files, which a JVM doesn't have; this is the registration a build plugin would write into
 * LogisticsCenter. Call it before ARouter.init. A table that wasn't generated is skipped.
 */
object RouteTables {
    private const val PACKAGE = "com.alibaba.android.arouter.routes."

    private val TABLES = listOf(
        "ARouter\$\$Root\$\$arouterapi",
        "ARouter\$\$Providers\$\$arouterapi",
        "ARouter\$\$Root\$\$pay",
        "ARouter\$\$Providers\$\$pay",
        "ARouter\$\$Interceptors\$\$pay"
    )

    fun register() {
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        for (table in TABLES) {
            val name = PACKAGE + table
            if (runCatching { Class.forName(name) }.isSuccess) {
                register.invoke(null, name)
            }
        }
    }
}
