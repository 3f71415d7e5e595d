package account

/**
 * Page query params
 */
class PageQueryParams(
    var processToken: String,
    var pageNum: String,
    var pageSize: String = "20",
    var status: String,
    var countryCode: String = ""
)
