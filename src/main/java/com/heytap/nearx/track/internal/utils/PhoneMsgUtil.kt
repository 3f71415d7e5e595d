/*
 * Gathers device, OS, brand, app and carrier details for tracking into one singleton, most of them
 * fixed from Build fields, system properties and the package manager when the object first
 * initializes. Properties and init blocks run top to bottom, so derived values such as
 * platformType and brandName rely on the fields above them already being set. App name, version,
 * UUID and user serial sit behind lazies and are computed once on first read. sdkVersion, sdkKey,
 * region and operator are re-read on every access, and failures fall back to defaults such as 0,
 * "" or "0".
 */
package com.heytap.nearx.track.internal.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.os.UserManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.heytap.nearx.cloudconfig.device.SystemPropHelper
import com.heytap.nearx.track.internal.common.TrackConfig
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.storage.SharePreHelper
import logging.stackTraceOf
import logging.trackLogger
import java.util.UUID
import java.util.regex.Pattern

@SuppressLint("DefaultLocale")
object PhoneMsgUtil {
  /**
   * Captured once at object initialization, so later changes to GlobalConfigHelper.application are
   * not seen here.
   */
  private val application = GlobalConfigHelper.application

  /**
   * Needs exactly two leading characters, each M or T, then up to ten letters or digits: "MT6765"
   * matches, "SDM845" does not.
   */
  private val modelPattern: Pattern = Pattern.compile("^[MT]{2}[a-zA-Z0-9]{0,10}$")

  private val model = with(Build.MODEL) {
    if (this.isNotEmpty()) this.toUpperCase() else "0".also {
      trackLogger().w("PhoneMsgUtil", "No MODEL.")
    }
  }

  init {
    // BOARD只做检查，结果不保存
    if (Build.BOARD.isEmpty()) {
      trackLogger().w("PhoneMsgUtil", "No BOARD.")
    }
  }

  private val hardware = with(Build.HARDWARE) {
    if (this.isNotEmpty()) this.toUpperCase() else "0".also {
      trackLogger().w("PhoneMsgUtil", "No HARDWARE INFO.")
    }
  }

  /**
   * Relies on hardware being upper-cased already: "QCOM" gives 2, a name matching modelPattern
   * such as "MT6765" gives 1, and anything else, including the "0" fallback, gives 0.
   */
  private val platformType = when (hardware) {
    "QCOM" -> 2
    else -> if (modelPattern.matcher(hardware).find()) 1 else 0
  }

  /**
   * There are three outcomes: null when the property read returns null, the property unchanged
   * (not upper-cased) when it is non-empty and not "0" in any case, and otherwise the upper-cased
   * Build.VERSION.RELEASE or "0" if that is empty; a property of "0" with RELEASE "13" yields
   * "13".
   */
  private val osVersion: String? = with(SystemPropHelper) {
    val osVersionProp = this.get(TrackConfig.osVersionKey())
    if (osVersionProp == null) null
    else if (!TextUtils.isEmpty(osVersionProp) && !"0".equals(osVersionProp, true)) osVersionProp
    else {
      val osVersion = Build.VERSION.RELEASE
      if (osVersion.isNotEmpty()) osVersion.toUpperCase() else "0".also {
        trackLogger().w("PhoneMsgUtil", "No OS VERSION.")
      }
    }
  }

  private val displayId = SystemPropHelper.getOrDefault("ro.build.display.id", "")
  private val osRelease = Build.VERSION.RELEASE
  private val brand = Build.BRAND
  private val subBrand = SystemPropHelper.getOrDefault("ro.product.brand.sub", "")
  private val isBrandMatched =
    (!TextUtils.isEmpty(brand) && brand.equals(TrackConfig.mainBrand(), true))

  /**
   * Because && binds tighter than ||, this is true when the sub-brand property equals
   * TrackConfig.subBrand(), or when Build.BRAND itself does, both ignoring case.
   */
  private val isSubBrandMatched = !(TextUtils.isEmpty(subBrand)) &&
      subBrand.equals(TrackConfig.subBrand(), true) ||
      (!TextUtils.isEmpty(brand) && brand.equals(TrackConfig.subBrand(), true))

  /**
   * A Build.BRAND equal to featureBrand returns true at once; otherwise only API 24+ asks the
   * package manager for the brandFeature system feature, and any throw is logged and leaves false.
   */
  val hasSystemFeatureFlag: Boolean = run {
    var result = false
    if (!TextUtils.isEmpty(brand) && brand.equals(TrackConfig.featureBrand(), true)) {
      return@run true
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      try {
        val featureFlag = TrackConfig.brandFeature()
        result = application.packageManager.hasSystemFeature(featureFlag)
      } catch (t: Throwable) {
        trackLogger().e("PhoneMsgUtil", "hasSystemFeature error = [${stackTraceOf(t)}]")
      }

    }
    result
  }

  /**
   * Checked in priority order, so a device with the system feature reports featureBrand even when
   * brand or sub-brand would also match; with no match the raw Build.BRAND is kept.
   */
  private val brandName: String = when {
    hasSystemFeatureFlag -> TrackConfig.featureBrand()
    isSubBrandMatched -> TrackConfig.subBrand()
    isBrandMatched -> TrackConfig.mainBrand()
    else -> brand
  }

  init {
    // 读取android_id，结果不保存
    Settings.System.getString(application.contentResolver, "android_id")
  }

  /**
   * On API 28+ longVersionCode is narrowed with toInt, keeping its low 32 bits; a missing package
   * leaves 0.
   */
  private val versionCodeLazy: Lazy<Int> = lazy {
    var versionCode = 0
    try {
      val packageInfo = application.packageManager.getPackageInfo(application.packageName, 0)
      versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        packageInfo.longVersionCode.toInt()
      } else {
        packageInfo.versionCode
      }
    } catch (e: PackageManager.NameNotFoundException) {
      trackLogger().e("PhoneMsgUtil", stackTraceOf(e))
    }
    versionCode
  }

  /**
   * Stays "" only when the package lookup throws NameNotFoundException.
   */
  private val versionNameLazy: Lazy<String> = lazy {
    var versionName = ""
    try {
      val packageInfo = application.packageManager.getPackageInfo(application.packageName, 0)
      versionName = packageInfo.versionName
    } catch (e: PackageManager.NameNotFoundException) {
      trackLogger().e("PhoneMsgUtil", stackTraceOf(e))
    }
    versionName
  }

  private val appNameLazy: Lazy<String> = lazy {
    var appName = ""
    try {
      val packageManager = application.packageManager
      val packageInfo = packageManager.getPackageInfo(application.packageName, 0)
      appName = packageInfo.applicationInfo.loadLabel(packageManager).toString()
    } catch (e: PackageManager.NameNotFoundException) {
      trackLogger().e("PhoneMsgUtil", stackTraceOf(e))

    }
    appName
  }

  /**
   * Takes the country of the first configured locale on API 24+ and of the single legacy locale
   * below that; it can be "" when the locale carries no country.
   */
  private fun getCountryOf(): String {
    val country: String
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      val locales = GlobalConfigHelper.application.resources.configuration.locales
      val defaultLocale = locales.get(0)
      country = defaultLocale.country
    } else {

      val defaultLocale = GlobalConfigHelper.application.resources.configuration.locale
      country = defaultLocale.country
    }
    return country
  }

  /**
   * Returns "" when READ_PHONE_STATE is not granted (0 is PackageManager.PERMISSION_GRANTED), when
   * the telephony service is absent, or on any exception.
   */
  private fun getOperatorName(context: Context): String {
    return try {
      if (context.packageManager
          .checkPermission("android.permission.READ_PHONE_STATE", context.packageName) == 0) {
        val telephonyManager =
          context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        telephonyManager?.networkOperatorName ?: ""
      } else ""
    } catch (e: Exception) {
      trackLogger().e("PhoneMsgUtil", stackTraceOf(e))
      ""
    }
  }

  /**
   * Fetched once at initialization, unlike sdkVersion and sdkKey, which query the configuration on
   * each access.
   */
  private val sdkConfig = with(GlobalConfigHelper.configuration) {
    this.getSdkConfig()
  }
  /**
   * Reuses the "app_uuid" kept in shared preferences; when none exists a random UUID is generated
   * and stored, so later launches report the same value.
   */
  private val appUuidLazy = lazy {
    with(SharePreHelper) {
      sharePreIO.getString("app_uuid", null) ?: with(UUID.randomUUID().toString()) {
        sharePreIO.putString("app_uuid", this)
        this
      }
    }
  }

  /**
   * Serial number of the current user's profile from UserManager, or "" when the service is
   * missing or the call throws.
   */
  private val multiDeviceSnLazy = lazy {
    var serialNum = ""
    try {
      val userManager = application.getSystemService(Context.USER_SERVICE) as? UserManager
      serialNum = userManager?.getSerialNumberForUser(Process.myUserHandle())?.toString() ?: ""
    } catch (e: Exception) {
      trackLogger().e("PhoneMsgUtil", stackTraceOf(e))
    }
    serialNum
  }

  init {
    // 读取序列号，结果不保存
    SystemPropHelper.get("ro.serialno")
  }

  val appName: String by appNameLazy

  val appUuid: String by appUuidLazy

  /**
   * 获取subBrand是否匹配
   *
   * @return true 匹配
   * */
  fun isSubBrandMatched() = isSubBrandMatched

  val sdkVersion: String
    get() = GlobalConfigHelper.configuration.getSdkVersion()

  val legacyOpenId: String?
    get() {
      GlobalConfigHelper.configuration.getOpenId()
      return null
    }

  val anonymousId: String?
    get() {
      GlobalConfigHelper.configuration.getOpenId()
      return null
    }

  fun sdkConfig() = sdkConfig

  fun model() = model

  val multiDeviceSn: String by multiDeviceSnLazy

  /**
   * 会读取openid，但始终返回null
   */
  val uniqueId: String?
    get() {
      GlobalConfigHelper.configuration.getOpenId()
      return null
    }

  /**
   * 获取手机运营商编号
   *
   * @return 运营商编号
   */
  val operator: String
    get() {
      // Holds the telephony network operator code only when READ_PHONE_STATE is granted; without
      // it, with no telephony service, or on any Throwable, the result is "".
      var operator = ""
      try {
        val pm = application.packageManager
        val permissionFlag =
          pm.checkPermission("android.permission.READ_PHONE_STATE", application.packageName)
        if (permissionFlag == PackageManager.PERMISSION_GRANTED) {
          val telephonyManager =
            application.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
          operator = telephonyManager?.networkOperator ?: ""
        }
      } catch (t: Throwable) {
        trackLogger().e("PhoneMsgUtil", "operation obtain error=[${stackTraceOf(t)}]")
      }
      return operator
    }

  /**
   * 获取运营商类型
   *
   * @param context 上下文
   * @return 0，中国移动；1，中国联通；2，中国电信；99，其他
   */
  fun getOperatorType(context: Context): Int {
    // The operator name is lower-cased before matching, so mixed-case English spellings still
    // match; an empty name from a missing permission or an error falls into 99.
    return when (getOperatorName(context).toLowerCase()) {
      "\u4E2D\u56FD\u79FB\u52A8", "chinamobile", "cmcc", "china mobile" -> 0
      "\u4E2D\u56FD\u8054\u901A", "chinaunicom", "china unicom" -> 1
      "\u4E2D\u56FD\u7535\u4FE1", "chinanet", "china net" -> 2
      else -> 99
    }
  }

  fun osVersion() = osVersion

  fun brandName(): String = brandName

  fun platformType() = platformType

  /**
   * 优先用configuration设置的region，没有则用系统locale的国家。
   */
  val region: String
    get() {
      // A configured region made only of whitespace trims to empty and so falls back to the system
      // locale country.
      val configRegion =
        GlobalConfigHelper.configuration.getRegion().trim()
      return if (TextUtils.isEmpty(configRegion)) getCountryOf() else configRegion
    }

  fun displayId() = displayId

  val sdkKey: String
    get() = GlobalConfigHelper.configuration.getSdkKey()

  val versionCode: Int
    get() = versionCodeLazy.value

  val versionName: String
    get() = versionNameLazy.value

  fun isBrandMatched() = isBrandMatched

  fun osRelease(): String {
    return osRelease
  }
}
