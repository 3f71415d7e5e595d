package verify

/**
 * 完成并校验后的返回结果（含是否已实名）。
 */
data class CompleteAndVerifyResult(
    val code: String?,
    val msg: String?,
    val ticket: String?,
    val hasRealName: Boolean?,
)
