/*
 * Holds an install-source check flag, process token and channel package, all nullable.
 */
package checkinstall

data class CheckAppInstallSourceData(
    val needCheck: Boolean?,
    val processToken: String?,
    val channelAppPkg: String?
)
