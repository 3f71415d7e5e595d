/*
 * Defines error results, each pairing a status code string with a description, for when the
 * container SDK fails to launch.
 */
package com.oplus.pay.opensdk.web.statistic

import com.meituan.robust.ChangeQuickRedirect

enum class ResultCode(val statusCode: String, val desc: String) {
    CODE_00001("error_00001", "容器SDK拉起失败"),
    CODE_00002("error_00002", "传递的包名与实际包名不一致，容器SDK拉起失败");

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
