/*
 * Answers build, region and platform questions from app metadata and a cached X_ENV flag. Lazy
 * flags read their source once and keep that answer for the process. Region and platform flags are
 * each exposed as both a renamed property and a function over one shared value.
 */
package com.oplus.pay.biz

import app.appinfo.AppInfo
import com.oplus.pay.basic.AppContext
import pay.storage.CacheHelper

object BizHelper {
    fun getVersionName(): String {
        // Strips every dot, so a version name like 1.2.3 becomes 123.
        return AppInfo.getMetaDataValue(AppContext.appContextHolder.getAppContext(), "PAY_VERSION_NAME").replace(".", "")
    }
    fun getGoodsType(type: Int) : String {
        // Only 0 maps to COCOIN; any other number, negatives included, gives COMMON.
        return if(type == 0) {
            GoodsType.COCOIN.type
        } else {
            GoodsType.COMMON.type
        }
    }

    fun getCoinAllowedLabel(type: Int) : String {
        // Only 1 yields COCOIN_ALLOWED; 0 and every other value fall back to CASH.
        return if(type == 0) {
            "CASH"
        } else if(type == 1) {
            "COCOIN_ALLOWED"
        } else {
            "CASH"
        }
    }

    fun getAppCashierCode() = appCashierCode

    fun getAppPayScene() = appPayScene

    fun getHostPlatform() =  AppInfo.getMetaDataValue(AppContext.appContextHolder.getAppContext(), "HOST_PLATFORM")

    /**
     * 是否为自动化测试
     */
    val isAutoTest by lazy {
        // A missing cache and a missing key both collapse to empty, which reads as not autotest.
        val envFlag = CacheHelper.open()?.getString("X_ENV", "") ?: ""
        "AUTOTEST" == envFlag
    }

    /**
     * 是否为灰度
     */
    val isBuildTypeGray by lazy {
        "gray" == AppInfo.getMetaDataValue(AppContext.appContextHolder.getAppContext(), "BUILD_TYPES")
    }

    /**
     * 是否为中国地区码
     */
    fun isChinaCountry(countryCode: String) = "CN" == countryCode

    /**
     * 是否为海外地区码（空地区码按国内处理）
     */
    fun isOverseasCountry(countryCode: String) = countryCode.isNotEmpty() && !isChinaCountry(countryCode)

    /**
     * 是否为海外包
     */
    fun isOverseas(): Boolean = !flavorChina

    /**
     * 是否为中国包
     */
    private val flavorChina by lazy {
        "China" == AppInfo.getMetaDataValue(AppContext.appContextHolder.getAppContext(), "FLAVOR_REGION")
    }

    /**
     * The JvmName keeps this getter from clashing with the isFlavorChina() function on the JVM.
     */
    val isFlavorChina: Boolean @JvmName("isFlavorChinaValue") get() = flavorChina

    fun isFlavorChina(): Boolean = flavorChina

    /**
     * 是否为平台化sdk（宿主平台不是 ATLAS）
     */
    private val platformSdk by lazy {
        // Any value other than ATLAS, including an empty one, counts as platform SDK.
        getHostPlatform() != "ATLAS"
    }

    val isPlatformSdk: Boolean @JvmName("isPlatformSdkValue") get() = platformSdk

    fun isPlatformSdk(): Boolean = platformSdk

    val instance: BizHelper @JvmName("instanceValue") get() = this

    fun getInstance(): BizHelper = this

    private val appCashierCode: String = PaymentProductCode.APP_CASHIER.type

    private val appPayScene: String = PaymentScene.APP_PAY.type

}
