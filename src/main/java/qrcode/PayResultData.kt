package qrcode

/**
 * What the QR pay screen shows for one order: the channel's name, the payer and the product, the
 * amount, the code to scan and when it expires, with the token of the channel's pay.
 */
data class PayResultData(
    val payType: String,
    val realName: String? = null,
    val productName: String = "",
    val amount: String = "",
    val qrCodeUrl: String? = null,
    val payOrderExpireTime: String? = null,
    val tradeNo: String? = null,
    val amountLogo: String? = null,
    val amountLogoDark: String? = null,
    val channelToken: String? = null,
    val amountSeries: String? = null
)
