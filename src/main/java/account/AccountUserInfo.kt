/*
 * Groups an account's name, country, token, user info, age classification and device ID.
 */
package account

data class AccountUserInfo(val accountName: String?, val country: String?,
                           val token: String?,val userInfo: String?, val classifyByAge: String? = "",
                           val deviceId: String? = "")
