package cocoins

/**
 * The coin balance query: the account's process token and the country code that the assets
 * repository signs into its request and header.
 */
data class CoCoinsBalanceParam(val processToken: String, val countryCode: String)
