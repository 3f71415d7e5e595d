/*
 * Turns an error code and message into user-facing text in three tiers. Codes in
 * ErrorCodeList.SILENT_ERROR_CODES or in the caller's codes get the raw message with the code
 * appended. The local no-network code gets its string resource. Every other code gets a generic
 * unknown-error string that carries the code. getErrorMessage returns this text, and
 * showErrorToast shows it through ToastUtil with one extra case for 32005.
 */
package app.widget

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.ui.util.CODE_LIST_LOCAL

/**
 * 错误信息处理辅助类：统一处理不同错误码对应的消息展示逻辑
 */
object ErrorMessageHelper {
    
    /**
     * 根据错误码获取对应的错误信息
     *
     * @param code 错误码
     * @param message 原始错误信息
     * @param codes 特殊错误码列表（这些错误码会显示详细错误信息）
     * @return 处理后的错误信息文本
     */
    fun getErrorMessage(code: String?, message: String?, codes: List<String>?): String {
        val result = PatchProxy.proxy(arrayOf<Any?>(code, message, codes), this, changeQuickRedirect, false, 19808, arrayOf<Class<*>>(String::class.java, String::class.java, List::class.java), String::class.java)
        if (result.isSupported) {
            return (result.result as String)
        }
        
        val silentErrorCodes = ErrorCodeList.SILENT_ERROR_CODES
        return when {
            // Example: code "20004" with message "Timeout" gives "Timeout (20004)". A null message
            // prints as "null (20004)".
            code in silentErrorCodes || codes?.contains(code) == true -> {
                "$message ($code)"
            }
            CODE_LIST_LOCAL.CODE_NO_NETWORK.code == code -> {
                AppContext.getAppContext().getString(CODE_LIST_LOCAL.CODE_NO_NETWORK.msg)
            }
            else -> {
                // A null code is formatted through toString as the text null.
                AppContext.getAppContext().getString(R.string.unknow_error_common, code.toString())
            }
        }
    }
    
    /**
     * 显示错误提示
     * @param code 错误码
     * @param message 原始错误信息
     * @param codes 特殊错误码列表
     */
    fun showErrorToast(code: String?, message: String?, codes: List<String>? = null) {
        if (PatchProxy.proxy(arrayOf<Any?>(code, message, codes), this, changeQuickRedirect, false, 19806, arrayOf<Class<*>>(String::class.java, String::class.java, List::class.java), Void.TYPE).isSupported) {
            return
        }
        
        val silentErrorCodes = ErrorCodeList.SILENT_ERROR_CODES
        when {
            code in silentErrorCodes || codes?.contains(code) == true -> {
                // 32005 is not in SILENT_ERROR_CODES, so this case is reached only when the caller
                // lists it or the shared list is changed at runtime. getErrorMessage has no such
                // case and returns the raw-message form for it.
                when (code) {
                    // 32005错误码特殊处理
                    "32005" -> {
                        ToastUtil.show(AppContext.getAppContext().getString(R.string.opay_repeat_contract_tips))
                    }
                    else -> {
                        ToastUtil.show("$message ($code)")
                    }
                }
            }
            CODE_LIST_LOCAL.CODE_NO_NETWORK.code == code -> {
                ToastUtil.show(AppContext.getAppContext().getString(CODE_LIST_LOCAL.CODE_NO_NETWORK.msg))
            }
            else -> {
                ToastUtil.show(AppContext.getAppContext().getString(R.string.unknow_error_common, code.toString()))
            }
        }
    }

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

}
