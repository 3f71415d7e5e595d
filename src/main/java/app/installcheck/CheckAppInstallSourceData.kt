/*
 * Nullable holder for an install-check flag, a process token and a channel package.
 */
package app.installcheck

data class CheckAppInstallSourceData(
    val needCheck: Boolean?,
    val processToken: String?,
    val channelAppPkg: String?,
)
