/*
 * Pairs whether a channel app install succeeded with its process token.
 */
package account

data class ChannelAppInstallResult(val installResult: Boolean, val processToken: String)
