/*
 * Carries a card number and channel route id with a process token and country code.
 */
package app.request

class CardPayRequest(
    val processToken: String,
    val cardNo: String,
    val channelRouteId: String,
    val countryCode: String
)
