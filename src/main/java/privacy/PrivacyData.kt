/*
 * Holds one nullable title, which defaults to an empty string.
 */
package privacy

data class PrivacyData(
    val title: String? = "",
)
