/*
 * Reports device and OS facts: an OS version code from a reflective call to a hidden system
 * method, and region and ROM version read as system properties through getSystemProperty. Each
 * value is computed once by a lazy delegate and then served from that cache by the public getters.
 * readRegion reads the version code again itself to choose which property holds the region.
 */
package com.oplus.pay.basic.util.os

import android.content.Context
import android.os.Build
import android.os.Process
import android.os.UserManager
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.digest.DigestHelper

object PhoneSystemHelper {
    private val osVersionLazy by lazy { readOsVersionCode() }

    private val currentRegionLazy by lazy { readRegion() }

    private val corVersionLazy by lazy { readRomVersion() }

    /**
     * Kotlin lazy already defaults to synchronized mode, so this differs from corVersionLazy only
     * in keeping its own cache, and readRomVersion can run once for each of the two.
     */
    private val corVersionThreadSafeLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { readRomVersion() }

    /**
     *
     * @return 构建时间
     */
    val buildTime: Long
        get() = Build.TIME


    /**
     * 获取ROM版本名称
     */
    val corVersion: String
        get() = corVersionLazy

    /**
     * 获取ROM版本名称
     */
    val corVersionThreadSafe: String
        get() = corVersionThreadSafeLazy

    /**
     * 获取国家或地区
     */
    val currentRegion: String
        get() = currentRegionLazy

    /**
     * 返回OS版本号.
     * @return the os version code
     */
    val osVersion: Int
        get() = osVersionLazy

    // 释义：表示安卓的系统版本名
    val osRelease: String
        get() = Build.VERSION.RELEASE

    val sdkVersionString: String
        get() = Build.VERSION.SDK_INT.toString()

    // 每个用户占用 100000 个 UID
    val userIdentifier: Int
        get() = Process.myUid() / 100000

    fun getDeviceId(context: Context): String {
        return if (userIdentifier == 0) {
            ""
        } else if (isDemoUser(context)) {
            ""
        } else {
            ""
        }
    }

    // 通过反射调用系统隐藏接口读取OS版本号，失败时返回 0
    private fun readOsVersionCode(): Int {
        // Any failure, including a missing class or method or a result that is not an Int, is
        // logged and yields 0.
        try {
            val aClass: Class<*> = Class.forName(hiddenClassName)
            val method: java.lang.reflect.Method = aClass.getDeclaredMethod(hiddenMethodName)
            // For a static method, reflection ignores the receiver argument passed here.
            val osVersion = method.invoke(aClass)
            return osVersion as Int
        } catch (e: Exception) {
            PayLogUtil.d(e.message)
        }
        return 0
    }

    private fun readRegion(): String {
        val osVersionCode = readOsVersionCode()
        var region = ""
        // 不同OS版本的地区信息保存在不同的系统属性中
        if (osVersionCode >= 22) {
            region = getSystemProperty(regionProperty)
        } else {
            val localRegionKey = localRegionKey
            region = getSystemProperty(localRegionKey, "")
        }
        return if ("" != region) {
            region
        } else {
            ""
        }
    }

    private val regionProperty: String
        get() = DigestHelper.decode("")

    private val localRegionKey: String
        get() = DigestHelper.decode("")

    private fun readRomVersion(): String {
        // Falls back to the second property only when the first read is empty, which is also what
        // getSystemProperty returns by default on failure.
        var romVersion = getSystemProperty(romProperty)
        if (romVersion.isEmpty()) {
            romVersion = getSystemProperty(fallbackProperty)
        }
        return romVersion
    }

    private val romProperty: String
        get() = DigestHelper.decode("")

    private val fallbackProperty: String
        get() = DigestHelper.decode("")

    val hiddenClassName: String
        get() {
            // Devices at SDK R or higher use one class name and older ones another;
            // hiddenMethodName splits on the same check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return DigestHelper.decode("")
            } else {
                return DigestHelper.decode("")
            }
        }

    private val hiddenMethodName: String
        get() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return DigestHelper.decode("")
            } else {
                return DigestHelper.decode("")
            }
        }

    private fun isDemoUser(context: Context): Boolean {
        // Below N_MR1 no lookup is made, and the user is never treated as a demo user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val userManager = context.getSystemService("") as? UserManager
            if (userManager != null) {
                return userManager.isDemoUser
            }
        }
        return false
    }
}
