package account

/**
 * Sign source data
 */
data class StartSignSourceData(
    val pwdTicket: String?,
    val payType: String?,
    val quickPaySceneType: String? = null,
    val signResultCallbackFun: (() -> Unit)? = null, // 快捷支付签约成功回调
    val signFailCallbackFun: (() -> Unit)? = null, // 签约失败回调
)
