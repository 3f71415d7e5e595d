/*
 * Decides whether Alipay is available on the device by first asking the package manager for an
 * activity that handles its URI scheme and, failing that, checking for its package name.
 */
package com.oplus.pay.channel.cn.ali

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.appinfo.AppInfo

/**
 * 支付宝安装检查器
 * 提供检查设备是否安装了支付宝的能力，支持URI检查和AppInfo双重检查
 */
object AlipayAppChecker {

    /**
     * 检查支付宝是否在当前设备安装
     *
     * 先检查是否有应用能处理支付宝URI，再按包名检查。
     *
     * @param context 要获取包管理器并查询已安装应用程序的应用程序上下文。
     * @return 如果支付宝已安装则为 True，否则为 false。
     */
    @JvmStatic
    fun isAlipayInstalled(context: Context): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"))
        val componentName = intent.resolveActivity(context.packageManager)
        // The || short-circuits, so the package lookup runs only when no activity resolves the
        // URI.
        return componentName != null || AppInfo.helper.isPackageInstalled(context, "com.eg.android.AlipayGphone")
    }
}
