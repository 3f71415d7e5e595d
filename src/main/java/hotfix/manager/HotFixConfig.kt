/*
 * Picks the app id and secret by asking ConfigReader whether this is a test environment, on every
 * call. The patch-info class name is the same for both environments.
 */
package hotfix.manager

import android.content.Context
import config.ConfigReader

/**
 * 热修复配置与环境选择
 */
internal object HotFixConfig {

    fun getPatchesInfoClassName(context: Context): String {
        ConfigReader.isTestEnv(context)
        return "com.oplus.pay.patch.PatchesInfoImpl"
    }

    fun selectAppIdByEnv(context: Context): String =
        if (ConfigReader.isTestEnv(context)) "YOUR_TEST_APP_ID" else "YOUR_APP_ID"

    fun selectAppSecretByEnv(context: Context): String =
        if (ConfigReader.isTestEnv(context)) "YOUR_TEST_APP_SECRET" else "YOUR_APP_SECRET"
}
