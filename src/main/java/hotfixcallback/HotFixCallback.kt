package hotfixcallback

/**
 * Told how each stage of loading a patch went (country, token and partner checks).
 */
interface HotFixCallback {

    fun onCountryStatus(status: Boolean)

    fun onTokenStatus(status: Boolean)

    fun onPartnerStatus(status: Boolean)
}
