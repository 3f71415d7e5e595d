/*
 * Holds the result of an app install. By default it is not installed and has no code or message.
 */
package payment.model

data class AppInstallResult(
    val installStatus:Boolean = false,
    val code: String? = null,
    val message: String? = null
)
