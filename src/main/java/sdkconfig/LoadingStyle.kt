/*
 * Read-only holder for the loading page's timeout, icon URLs and two titles.
 */
package sdkconfig

class LoadingStyle(
    val timeout: Long,
    val iconUrl: String,
    val iconGifUrl: String,
    val mainTitle: String,
    val subTitle: String
) {
}
