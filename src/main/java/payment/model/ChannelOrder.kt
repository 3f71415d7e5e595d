/*
 * Pairs a payment channel's URL with its data string. Neither can be null.
 */
package payment.model

data class ChannelOrder(
    val channelUrl:String,
    val channelData:String
)
