package account

/**
 * Process token request params
 */
data class ProcessTokenParams(
    val token: String?,
    val countryCode: String
)
