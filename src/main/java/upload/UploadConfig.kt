/*
 * Immutable holder of an optional country code and an optional ctaPass flag.
 */
package upload

data class UploadConfig(
    val countryCode: String?,
    val ctaPass: Boolean?
)
