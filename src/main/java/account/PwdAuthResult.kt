/*
 * Immutable result holding a password ticket, a random id and a real-name verification flag.
 */
package account

data class PwdAuthResult(val pwdTicket: String?,
    val randomId: String?,
    val sourceData: OpenQuickPaySourceData? = null,
    val needVerifyRealName: Boolean = false // 是否需要校验实名
)
