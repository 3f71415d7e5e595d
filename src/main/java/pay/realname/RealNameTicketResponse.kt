package pay.realname

/**
 * 检验用户是否实名返回bean
 */
data class RealNameTicketResponse(
  val code: String? = null,
  val msg: String? = null,
  val ticket: String? = null
)
