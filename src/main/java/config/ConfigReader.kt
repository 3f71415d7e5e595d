package config

import android.content.Context
import app.appinfo.AppInfo

/** The hotfix SDK's environment: the test servers when the app's BUILD_TYPES is debug. */
object ConfigReader {
    @JvmStatic
    fun isTestEnv(context: Context): Boolean = "debug" == AppInfo.getMetaDataValue(context, "BUILD_TYPES")
}
