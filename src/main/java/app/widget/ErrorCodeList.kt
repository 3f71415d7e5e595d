/*
 * Holds a shared, mutable list of error code strings that ErrorMessageHelper shows together with
 * their raw message.
 */
package app.widget

import com.meituan.robust.ChangeQuickRedirect

/**
 * 错误码列表：统一管理需要特殊处理的错误码
 */
object ErrorCodeList {
    /**
     * 显示原始错误信息及错误码的错误码列表
     */
    @JvmStatic
    val SILENT_ERROR_CODES = mutableListOf("20004", "20300", "20302", "30036", "30037", "30028", "30002")

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

}
