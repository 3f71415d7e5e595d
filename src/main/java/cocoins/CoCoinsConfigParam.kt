package cocoins

/**
 * The coin recharge config query: the account's process token and the country code that
 * the assets repository signs into its request and header.
 */
data class CoCoinsConfigParam(val processToken: String, val countryCode: String)
