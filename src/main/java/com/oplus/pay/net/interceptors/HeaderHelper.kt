/*
 * Builds the common request headers: getHeaders merges the maps from seven nested header objects
 * and then adds Accept-Language. Four of them (app, context, device and system) gather values into
 * a JSONObject inside a try block that only logs failures, so a failing source drops its field and
 * any fields after it while the header is still sent; the JSON text is then URL-encoded as UTF-8.
 * X-Safety is sent as raw JSON whose free-text values pass through encodeHeaderValue, and X-SDK is
 * built from an object with no fields. Values are read afresh on each call, except SystemHeader's
 * region flag, which is remembered, and HeaderXEnv's value, which is looked up once.
 */
package com.oplus.pay.net.interceptors

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import app.appinfo.AppInfo
import app.router.base.BaseProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.device.DeviceLanguageCache
import com.oplus.pay.basic.util.os.PhoneSystemHelper
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.biz.cta.PermissionStatementHelper
import com.oplus.pay.dynamic.ui.api.DynamicUiHelper
import network.NetworkUtils
import org.json.JSONObject
import java.net.URLEncoder
import java.util.Calendar
import java.util.Locale

object HeaderHelper {
    /**
     * Every key put here is distinct (X-Safety, X-APP, X-Sys, X-Context, X-Device-Info, X-SDK,
     * X-Env, Accept-Language), so the merge order changes no value. Each call returns a new
     * mutable map that the caller may change.
     */
    fun getHeaders() = mutableMapOf<String, String>().apply {
        putAll(SafetyHeader.getHeaders())
        putAll(AppInfoHeader.getHeaders())
        putAll(SystemHeader.getHeaders())
        putAll(ContextHeader.getHeaders())
        putAll(DeviceInfoHeader.getHeaders())
        putAll(SdkHeader.getHeaders())
        putAll(HeaderXEnv.getHeaders())
        put("Accept-Language", DeviceLanguageCache.getCachedLanguage(AppContext.getRequiredContext()))
    }

    /**
     * Returns null as the empty string. Text made only of printable ASCII (codes 32 to 126) and
     * tab is returned unchanged. Any other text is replaced by the Base64 of its UTF-8 bytes,
     * using the URL-safe alphabet with no line breaks, so the receiver must decode it; for
     * example, "Café" is sent as Base64 rather than as text.
     */
    fun encodeHeaderValue(value: String?): String {
        if (value == null) {
            return ""
        }
        // An empty string passes this check and is returned as is.
        val isAscii = value.all { it.code in 32..126 || it == '\t' }
        return if (isAscii) {
            value
        } else {
            Base64.encodeToString(value.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        }
    }

    object SafetyHeader {
        fun getHeaders() = mutableMapOf<String, String>().apply {
            // This is the only JSON header not URL-encoded; its string fields are made header-safe
            // one by one through encodeHeaderValue instead.
            put("X-Safety", getSecurityJson(AppContext.getRequiredContext()))
        }

        /**
         * Get App Security json String.
         * @param context Activity/Application Context
         * @return JsonString in security fields.
         */
        @JvmStatic
        fun getSecurityJson(context: Context): String {
            val headerXSafety = JSONObject()
            // If a lookup throws, the fields already put are kept and the rest are skipped, so the
            // result can be as small as "{}".
            try {
                headerXSafety.put("hasPermission", isPhoneStateAllowed(AppContext.getRequiredContext()))
                headerXSafety.put("wifissid", encodeHeaderValue(NetworkUtils.getNetworkName(context)))
                headerXSafety.put("deviceName", encodeHeaderValue(DeviceInfoHelper.getDeviceName(context)))
            } catch (e: Exception) {
                PayLogUtil.d("getSecurityJson:$e")
            }
            return headerXSafety.toString()
        }

        /**
         * Returns true below API 23, where there is no runtime grant. From API 29 on it is always
         * false. In between, it reflects the runtime grant of READ_PHONE_STATE; for example, API
         * 28 with the grant gives true, and API 30 gives false.
         */
        private fun isPhoneStateAllowed(context: Context): Boolean {
            val needPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            return !needPermission || (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        }
    }

    object AppInfoHeader {
        fun getHeaders() = mutableMapOf<String, String>().apply {
            val headerXApp =
                JSONObject()
            try {
                val context = AppContext.getRequiredContext()
                headerXApp.put(
                    "appPackage",
                    context.packageName
                )
                // stripDots sends a version name such as "1.2.3" as "123".
                headerXApp.put(
                    "appVersion",
                    AppInfo.helper.getMetaDataString(AppContext.getRequiredContext(), "PAY_VERSION_NAME").stripDots()
                )
                headerXApp.put(
                    "appVersionCode",
                    AppInfo.helper.getVersionCode(AppContext.getRequiredContext())
                )
                headerXApp.put(
                    "dynamicUIVersion",
                    DynamicUiHelper.getVersion()
                )
            } catch (e: Exception) {
                PayLogUtil.d("HeaderXApp:$e")
            }
            // URLEncoder uses form encoding, so spaces become + and braces and quotes become %XX
            // escapes; for example, "{}" is sent as %7B%7D.
            val encodeStringWithEncoding = URLEncoder.encode(headerXApp.toString(), "utf-8")
            put("X-APP", encodeStringWithEncoding)
        }

        /**
         * Removes every dot from the version name.
         */
        private fun String.stripDots(): String = this.replace(".", "")
    }

    object ContextHeader {
        fun getHeaders(): MutableMap<String, String> {
            val headers = mutableMapOf<String, String>()
            val headerXContext =
                JSONObject()
            try {
                headerXContext.put("country", PhoneSystemHelper.currentRegion)
                headerXContext.put("maskRegion", DeviceInfoHelper.getMaskRegion())
                headerXContext.put(
                    "timeZone",
                    Calendar.getInstance().timeZone.id
                )
                headerXContext.put("locale", Locale.getDefault().toString())
            } catch (e: Exception) {
                PayLogUtil.d("HeaderXContext:$e")
            }
            val encodeStringWithEncoding = URLEncoder.encode(headerXContext.toString(), "utf-8")
            headers["X-Context"] = encodeStringWithEncoding
            return headers
        }
    }

    object DeviceInfoHeader {
        fun getHeaders() = mutableMapOf<String, String>().apply {
            val headerXDeviceInfo =
                JSONObject()
            try {
                // Build.MODEL and Build.BRAND are put as reported. The real screen height and
                // width go under the keys ht and wd.
                headerXDeviceInfo.put("model", Build.MODEL)
                headerXDeviceInfo.put(
                    "ht",
                    DisplayUtil.getRealScreenHeight(
                        AppContext.getRequiredContext()
                    )
                )
                headerXDeviceInfo.put(
                    "wd",
                    DisplayUtil.getRealScreenWidth(AppContext.getRequiredContext())
                )
                headerXDeviceInfo.put("brand", Build.BRAND)
                headerXDeviceInfo.put(
                    "hardwareType",
                    DeviceInfoHelper.getHardwareType(AppContext.getRequiredContext())
                )
            } catch (e: Exception) {
                PayLogUtil.d("HeaderXDeviceInfo:$e")
            }
            val encodeStringWithEncoding =
                URLEncoder.encode(headerXDeviceInfo.toString(), "utf-8")
            put("X-Device-Info", encodeStringWithEncoding)
        }
    }

    object SystemHeader {
        fun getHeaders() = mutableMapOf<String, String>().apply {
            val context = AppContext.getRequiredContext()
            // 之前未通过时重新检查，通过后才上报 OUID、AUID、GUID、APID 字段信息
            if (!isCtaRegion) {
                // Once the flag is true, it is never checked again and stays true for as long as
                // the object lives.
                isCtaRegion = PermissionStatementHelper.shouldShowStatement(context)
            }

            val headerSys = JSONObject()
            try {
                headerSys.put(
                    "romVersion",
                    PhoneSystemHelper.corVersion
                )
                headerSys.put(
                    "osVersion",
                    PhoneSystemHelper.osRelease
                )
                headerSys.put(
                    "androidVersion",
                    PhoneSystemHelper.sdkVersionString
                )
                headerSys.put(
                    "osVersionCode",
                    PhoneSystemHelper.osVersion
                )
                headerSys.put(
                    "osBuildTime",
                    PhoneSystemHelper.buildTime
                )
                // When the flag is false, the four id keys are still sent with empty strings, so
                // X-Sys always carries the same set of keys.
                if (isCtaRegion) {
                    headerSys.put("ouid", DeviceInfoHelper.getOuid())
                    headerSys.put("auid", DeviceInfoHelper.getAuid())
                    headerSys.put("guid", DeviceInfoHelper.getGuid())
                    headerSys.put("apid", DeviceInfoHelper.getApid())
                } else {
                    headerSys.put("ouid", "")
                    headerSys.put("auid", "")
                    headerSys.put("guid", "")
                    headerSys.put("apid", "")
                }
                headerSys.put(
                    "uid",
                    PhoneSystemHelper.userIdentifier.toString()
                )
                headerSys.put(
                    "utype",
                    PhoneSystemHelper.getDeviceId(context)
                )
                headerSys.put(
                    "betaEnv",
                    DeviceInfoHelper.getBetaEnv(context)
                )
            } catch (e: Exception) {
                PayLogUtil.d("HeaderXSystem:$e")
            }
            val encodeStringWithEncoding = URLEncoder.encode(headerSys.toString(), "utf-8")
            put("X-Sys", encodeStringWithEncoding)
        }

        /**
         * Set once when SystemHeader is first used; getHeaders can only change it from false to
         * true.
         */
        private var isCtaRegion: Boolean = PermissionStatementHelper.shouldShowStatement(AppContext.getRequiredContext())
    }

    object SdkHeader {
        fun getHeaders() = mutableMapOf<String, String>().apply {
            // No fields are put, so X-SDK is always the encoded empty object %7B%7D.
            val headerSdk = JSONObject()

            val encodeStringWithEncoding = URLEncoder.encode(headerSdk.toString(), "utf-8")
            put("X-SDK", encodeStringWithEncoding)
        }
    }

    object HeaderXEnv {
        /**
         * Resolved through ARouter on first read and then kept. If no provider answers at that
         * path, X-Env is sent as an empty string. The default lazy mode is synchronized, so
         * concurrent first reads share a single lookup.
         */
        private val xEnv: String by lazy {
            (ARouter.getInstance().build("/NetRouterMock/provider").navigation() as BaseProvider?)?.getName()
                ?: ""
        }

        /**
         * This gives the function its own JVM name, so it cannot clash with the getter generated
         * for the delegated xEnv property.
         */
        @JvmName("readXEnv")
        private fun getXEnv() = xEnv

        fun getHeaders() = mutableMapOf<String, String>().apply {
            put("X-Env", getXEnv())
        }
    }
}
