/*
 * Reads the app's manifest meta-data and package-manager data to answer version and package
 * questions, with fixed defaults when lookups fail. AppInfo exposes getMetaDataValue as a static
 * entry that forwards to the shared AppInfoHelper instance, where the real work lives. Every
 * method first offers the call to Robust's PatchProxy with its arguments and their types. When the
 * returned result reports isSupported, the patch's value is returned and the body below is
 * skipped. getFormattedVersion runs through buildVersionName, which joins getVersionNameFor with
 * the versionCommit and versionDate meta-data entries.
 */
package app.appinfo

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppInfo {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    @JvmField
    val helper = AppInfoHelper()

    @JvmStatic
    fun getMetaDataValue(context: Context, key: String): String {
        // Passes null as the instance and true as the static flag, unlike the helper methods,
        // which pass this and false.
        val result = PatchProxy.proxy(
            arrayOf<Any?>(context, key),
            null,
            changeQuickRedirect,
            true,
            1777,
            arrayOf<Class<*>>(Context::class.java, String::class.java),
            String::class.java
        )
        if (result.isSupported) {
            return result.result as String
        }
        return helper.getMetaDataString(context, key)
    }

    class AppInfoHelper {
       
        /********************************
         * Get the meta-data tag of the application
         */
        fun getMetaDataString(context: Context, key: String): String {
            val result = PatchProxy.proxy(
                arrayOf<Any?>(context, key),
                this,
                changeQuickRedirect,
                false,
                1785,
                arrayOf<Class<*>>(Context::class.java, String::class.java),
                String::class.java
            )
            return if (result.isSupported) {
                result.result as String
            } else {
                // Fetches this app's ApplicationInfo with GET_META_DATA so that metaData is filled
                // in. A NameNotFoundException from this lookup is not caught here and reaches the
                // caller.
                val info = context.packageManager
                    .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                // A key absent from the bundle gives null, and Kotlin's toString on a null Any?
                // turns it into the text "null". Callers therefore get "null" rather than an
                // exception for a missing entry.
                val msg: Any? = info.metaData[key]
                msg.toString()
            }
        }

        /**
         * Get formatted application version information
         */
        fun getFormattedVersion(context: Context): String {
            val result = PatchProxy.proxy(
                arrayOf<Any?>(
                    context
                ),
                this,
                changeQuickRedirect,
                false,
                1787,
                arrayOf<Class<*>>(Context::class.java),
                String::class.java
            )
            if (result.isSupported) {
                return result.result as String
            }
            return buildVersionName(context, context.packageName)
        }

        private fun formatCurrentDate(format: String): String {
            val result = PatchProxy.proxy(
                arrayOf<Any?>(
                    format
                ),
                this,
                changeQuickRedirect,
                false,
                1789,
                arrayOf<Class<*>>(String::class.java),
                String::class.java
            )
            if (result.isSupported) {
                return result.result as String
            }
            val date = Date()
            // Formats the current moment with the default locale, so the digits follow the device
            // settings. With "yyyyMMdd" the result is eight digits: year, then month, then day.
            val formatter = SimpleDateFormat(format, Locale.getDefault())
            return formatter.format(date)
        }

        private fun buildVersionName(context: Context, packageName: String): String {
            val result = PatchProxy.proxy(
                arrayOf<Any?>(
                    context,
                    packageName
                ),
                this,
                changeQuickRedirect,
                false,
                1788,
                arrayOf<Class<*>>(Context::class.java, String::class.java),
                String::class.java
            )
            if (result.isSupported)
                return result.result as String
            // The result has the shape versionName_versionCommit_versionDate. For example, version
            // name "3.6.5", commit meta-data "abc" and no versionDate entry give "3.6.5_abc_null",
            // because a missing entry prints as "null".
            val formatVersion = StringBuilder()
            // Any exception is swallowed, so whatever text was appended before it is returned. If
            // getApplicationInfo itself throws, the result is an empty string.
            try {
                val pm = context.packageManager
                val appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                val bundle = appInfo.metaData

                // getVersionNameFor falls back to its own default, so a failed package lookup
                // there does not abort the build here.
                formatVersion.append(getVersionNameFor(context, packageName))
                formatVersion.append("_")
                val versionCommit: Any? = bundle.get("versionCommit")
                formatVersion.append(versionCommit.toString())
                formatVersion.append("_")
                val versionDate: Any? = bundle.get("versionDate")
                formatVersion.append(versionDate.toString())

                if (formatVersion.isEmpty()) {
                    formatVersion.append(getVersionNameFor(context, packageName))
                    formatVersion.append("_")
                    formatVersion.append(this.formatCurrentDate("yyyyMMdd"))
                }
            } catch (e: Exception) {
            }
            return formatVersion.toString()
        }



        fun getVersionName(context: Context): String {
            val result = PatchProxy.proxy(
                arrayOf<Any?>(
                    context
                ),
                this,
                changeQuickRedirect,
                false,
                1791,
                arrayOf<Class<*>>(Context::class.java),
                String::class.java
            )
            if (result.isSupported) {
                return result.result as String
            }
            // Gives the version name for the calling app's own package; getVersionNameFor supplies
            // the fallback.
            return getVersionNameFor(context, context.packageName)
        }

        fun getVersionCode(context: Context): Int {
            val result = PatchProxy.proxy(
                arrayOf<Any?>(context),
                this,
                changeQuickRedirect,
                false,
                1793,
                arrayOf<Class<*>>(
                    Context::class.java
                ),
                Int::class.javaPrimitiveType
            )
            if (result.isSupported) {
                return (result.result as Int)
            } else {
                // Delegates with this app's own package name, so the same fallback of 100 applies.
                return this.getVersionCodeFor(context, context.packageName)
            }
        }

        fun getVersionCodeFor(context: Context, packageName: String): Int {
            val result = PatchProxy.proxy(
                arrayOf<Any?>(
                    context,
                    packageName
                ),
                this,
                changeQuickRedirect,
                false,
                1792,
                arrayOf<Class<*>>(
                    Context::class.java,
                    String::class.java
                ),
                Int::class.javaPrimitiveType
            )
            if (result.isSupported) return result.result as Int
            // Returned unchanged when getPackageInfo throws, for example NameNotFoundException for
            // a package that is not installed. Callers cannot tell a failed lookup from a real
            // version code of 100.
            var versionCode = 100
            try {
                versionCode = context.packageManager.getPackageInfo(packageName, 0).versionCode
            } catch (e: Exception) {
            }

            return versionCode
        }

        fun getVersionNameFor(context: Context, packageName: String): String {
            val result = PatchProxy.proxy(
                arrayOf<Any?>(
                    context,
                    packageName
                ),
                this,
                changeQuickRedirect,
                false,
                1790,
                arrayOf<Class<*>>(
                    Context::class.java,
                    String::class.java
                ),
                String::class.java
            )
            if (result.isSupported) {
                return (result.result as String)
            } else {
                // This default is kept when getPackageInfo throws or reports a null versionName;
                // any exception is swallowed.
                var versionName = "3.6.5"
                try {
                    versionName = context.packageManager.getPackageInfo(packageName, 0).versionName ?: versionName
                } catch (e: Exception) {
                }

                return versionName
            }
        }

        /**
         * Determine whether the specified package is installed
         *
         * @param packageName The package name to determine
         * @return Is it installed?
         */
        @SuppressLint("QueryPermissionsNeeded")
        fun isPackageInstalled(context: Context, packageName: String): Boolean {
            val result = PatchProxy.proxy(
                arrayOf<Any?>(
                    context,
                    packageName
                ),
                this,
                changeQuickRedirect,
                false,
                1794,
                arrayOf<Class<*>>(
                    Context::class.java,
                    String::class.java
                ),
                Boolean::class.javaPrimitiveType
            )
            if (result.isSupported) return (result.result as Boolean)
            else {
                // A package counts as installed when getApplicationInfo returns without
                // NameNotFoundException. That exception is printed and yields false, while other
                // exception types are not caught and propagate.
                var info: ApplicationInfo? = null
                try {
                    info = context.packageManager.getApplicationInfo(packageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                return info != null
            }
        }

        /**
         * Determine whether the specified package has been enabled
         *
         * @param packageName The package name to determine
         * @return Has it been enabled?
         */
        fun isPackageEnabled(context: Context, packageName: String): Boolean {
            val result = PatchProxy.proxy(
                arrayOf<Any?>(
                    context,
                    packageName
                ),
                this,
                changeQuickRedirect,
                false,
                1796,
                arrayOf<Class<*>>(
                    Context::class.java,
                    String::class.java
                ),
                Boolean::class.javaPrimitiveType
            )
            if (result.isSupported) {
                return (result.result as Boolean)
            } else {
                var info: ApplicationInfo? = null
                try {
                    info = context.packageManager.getApplicationInfo(packageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                // Requires both a successful lookup and ApplicationInfo.enabled. A package that is
                // missing and one that is present but disabled both give false.
                return info != null && info.enabled
            }
        }

        /**
         * Holds a second changeQuickRedirect, declared on the helper's companion apart from the
         * one on AppInfo.
         */
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }
}
