package payment.transfer

/**
 * 支付结果传递状态数据类
 * 
 * 用于表示单个支付订单的传递状态标志位
 * 
 */
data class PaymentTransferState(
    var willStartTransfer: Boolean = false,  // 即将开始传递的标志位
    var isTransferInProgress: Boolean = false,  // 正在传递中的标志位
    val businessOrderId: String,  // 业务订单号
    val processToken: String,  // 支付事务ID
    val createTime: Long = System.currentTimeMillis()  // 创建时间（用于超时清理）
)
