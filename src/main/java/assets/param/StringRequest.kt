package assets.param

/**
 * The real-name form sent to post-realname: name and ID number as typed, with the account token.
 */
data class StringRequest(val realName: String, val idCardNo: String, val processToken: String, val countryCode: String)
