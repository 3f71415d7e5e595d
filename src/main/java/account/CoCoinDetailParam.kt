/*
 * Carries a process token, last record timestamp, load size and country code, all mutable.
 */
package account

data class CoCoinDetailParam(
    var processToken: String? = null,
    var lastRecordTimeStamp: Long? = null,
    var loadSize: String? = null,
    var countryCode: String = "")
